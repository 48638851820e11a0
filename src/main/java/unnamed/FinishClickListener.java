package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiMAiiN;

public class FinishClickListener implements DialogInterface.OnClickListener
{
   final iiNT3LiiMAiiN activity;

   public FinishClickListener(iiNT3LiiMAiiN activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      activity.finish();
    }
}
