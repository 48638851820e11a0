/*
 * Handles acceptance of the disclaimer dialog by recording the agreement in private preferences
 * and then choosing the next screen. If the launching intent carries both forwarded name and type
 * extras, they go on to iiNT3LiiAUTO together with any quickSupport flag. Otherwise a first run
 * shows the welcome dialog, and a later run opens iiNT3LiiKiiLL3R.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.iiNT3LiiAUTO;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;
import com.velrolin.legacymedia.ui.iiNT3LiiPASSWD;

public class FirstRunClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiPASSWD activity;

   public FirstRunClickListener(iiNT3LiiPASSWD activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // Sets activity.prefs, which QuickUpgradeClickListener later writes through, to this same
      // preferences file.
      activity.prefs = activity.getApplicationContext().getSharedPreferences("pref_sampledev", Context.MODE_PRIVATE);
      activity.prefs.edit().putString("disclaimerAgree","Yes").apply();

      // FirstBoot defaults to true, so a device that never stored it counts as a first run.
      boolean isFirstRun = activity.prefs.getBoolean("FirstBoot",true);
      if(activity.getIntent().getExtras() != null)
      {
         Bundle b = activity.getIntent().getExtras();

         // Both extras must be present. With only one, control falls to the first-run check as if
         // nothing were forwarded.
         if(b.containsKey(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI=")) && b.containsKey(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI=")))
         {
            String name = b.getString(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="));
            String type = b.getString(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="));
            Intent i = new Intent(activity, iiNT3LiiAUTO.class);
            i.setType(StringDecoder.decode("MjQ2MDEyNDYwMTE5MjAxMjA0MDExMzgwMTE4ODAxMjQ2MDEyNDYwMTEzMDAxMTY2MDEyMDYwMTIwNDAxMTk0"));
            i.putExtra(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="), name);
            i.putExtra(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="), type);

            // quickSupport is copied only when present, so without it the receiver sees the extra
            // absent rather than false.
            if(b.containsKey(activity.getString(R.string.quickSupport)))
            {
               i.putExtra(activity.getString(R.string.quickSupport), b.getBoolean(activity.getString(R.string.quickSupport)));
            }

            activity.startActivity(i);
            activity.finish();
         }
         else if(isFirstRun)
         {
            activity.showDialog("Welcome To Legacy Media", "First Run Detected, Starting Initial Setup Now!");
         }
         else
         {
            activity.finish();
            activity.startActivity(new Intent(activity, iiNT3LiiKiiLL3R.class));
         }
      }
      else if(isFirstRun)
      {
         activity.showDialog("Welcome To Legacy Media", "First Run Detected, Starting Initial Setup Now!");
      }
      else
      {
         activity.finish();
         activity.startActivity(new Intent(activity, iiNT3LiiKiiLL3R.class));
      }
    }
}
