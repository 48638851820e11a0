/*
 * Dialog button handler that finishes the given activity, whichever button is pressed, without
 * dismissing the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import android.app.Activity;

public class FinishClickListener implements DialogInterface.OnClickListener
{
   final Activity activity;

   public FinishClickListener(Activity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      activity.finish();
    }
}
