/*
 * Sends any button press to iiNT3LiiAUTO.openWifiSettings and then finishes that activity, so it
 * is gone when the user returns from Wi-Fi settings.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.iiNT3LiiAUTO;

public class AutoWifiMenuClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiAUTO activity;

   public AutoWifiMenuClickListener(iiNT3LiiAUTO activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      iiNT3LiiAUTO.openWifiSettings(activity);
      activity.finish();
    }
}
