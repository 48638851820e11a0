/*
 * Serves the Wifi Menu button of iiNT3LiiMAiiN's no-connection dialog: it opens Wi-Fi settings in
 * a new task, then finishes that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiMAiiN;

public class MainWifiMenuClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiMAiiN activity;

   public MainWifiMenuClickListener(iiNT3LiiMAiiN activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      activity.openWifiSettings();
      activity.finish();
    }
}
