/*
 * UnzipTask passes on the results it does not route elsewhere, with the extracted entry path,
 * through this.
 */
package unnamed;

public interface ActionResultCallback
{
   public void onTaskResult(boolean success, String action, String path);
}// end interface
