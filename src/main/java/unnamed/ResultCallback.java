/*
 * Receives a download action's outcome as a success flag and the action string.
 */
package unnamed;

public interface ResultCallback {
	public void onResult(boolean result, String action);
}
