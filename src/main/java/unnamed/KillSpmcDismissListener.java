/*
 * Closes only the dialog that was clicked, whichever button, and stops no process, unlike
 * KillSpmcClickListener.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

public class KillSpmcDismissListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiKiiLL3R activity;

   public KillSpmcDismissListener(iiNT3LiiKiiLL3R activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      dialog.dismiss();
    }
}
