/*
 * Dialog button handler that marks first boot as done and opens iiNT3LiiAUTO. It forwards the
 * quickUpgrade string and the type "kodi" as extras, then closes this screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.iiNT3LiiAUTO;
import com.velrolin.legacymedia.ui.iiNT3LiiPASSWD;

public class QuickUpgradeClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiPASSWD activity;

   public QuickUpgradeClickListener(iiNT3LiiPASSWD activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      dialog.dismiss();
      // Writes through activity.prefs as already set, so that field must be assigned before this
      // runs or the call throws.
      activity.prefs.edit().putBoolean("FirstBoot",false).apply();

      Intent i = new Intent(activity, iiNT3LiiAUTO.class);
      i.setType(StringDecoder.decode("MjQ2MDEyNDYwMTE5MjAxMjA0MDExMzgwMTE4ODAxMjQ2MDEyNDYwMTEzMDAxMTY2MDEyMDYwMTIwNDAxMTk0"));
      i.putExtra(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="), activity.getString(R.string.quickUpgrade));
      i.putExtra(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="), "kodi");
      activity.startActivity(i);
      activity.finish();
    }
}
