/*
 * AddonBackupTask delivers each backup's success and its action string through this.
 */
package unnamed;

public interface PromptCallback
{
   public void onRestoreTaskResult(boolean success, String action);
}// end interface
