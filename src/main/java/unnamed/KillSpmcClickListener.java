/*
 * Asks ActivityManager to kill the background processes of the package named by spmc_package. This
 * needs the KILL_BACKGROUND_PROCESSES permission and does not stop a package in the foreground.
 * Any exception, such as a SecurityException when that permission is missing, is printed and
 * ignored.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

public class KillSpmcClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiKiiLL3R activity;

   public KillSpmcClickListener(iiNT3LiiKiiLL3R activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      try
      {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(activity.getString(R.string.spmc_package));
      }
        catch(Exception er)
        {
        er.printStackTrace();
        }
    }
}
