/*
 * With quit false the click only dismisses the dialog. With quit true it launches kodiPackage when
 * getTarget returns kodi and spmcPackage for any other value, then finishes the activity even when
 * that package has no launch intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.velrolin.legacymedia.iiNT3LiiAUTO;

public class LaunchOnClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiAUTO activity;
   final boolean quit;

   public LaunchOnClickListener(iiNT3LiiAUTO activity, boolean quit)
   {
      this.activity = activity;
      this.quit = quit;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      if(!quit)
      {
         dialog.dismiss();
         return;
      }
      String target = "kodi".equals(iiNT3LiiAUTO.getTarget(activity)) ? activity.kodiPackage : activity.spmcPackage;
      Intent launch = activity.getPackageManager().getLaunchIntentForPackage(target);
      if(launch != null)
         activity.startActivity(launch);
      activity.finish();
    }
}
