/*
 * Receives a success flag and a reason text. ThumbnailCleanTask reports through it when its work
 * ends.
 */
package unnamed;

public interface StatusCallback
{
   public void reportStatus(boolean status, String reason);
}// end interface
