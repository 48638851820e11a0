/*
 * Dialog button handler that dismisses the dialog and then finishes the iiNT3LiiPASSWD activity,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiPASSWD;

public class DismissFinishClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiPASSWD activity;

   public DismissFinishClickListener(iiNT3LiiPASSWD activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      dialog.dismiss();
      activity.finish();
    }
}
