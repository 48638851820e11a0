/*
 * Polls once a second until ConfigFetchTask reports it has finished with a non-empty remoteValue.
 * It then opens iiNT3LiiPASSWD and closes the current screen. When the launching intent carries
 * both forwarded name and type extras, those extras and any quickSupport flag go along with the
 * new intent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiMAiiN;
import com.velrolin.legacymedia.ui.iiNT3LiiPASSWD;

public class LaunchPasswordRunnable implements Runnable
{
   final iiNT3LiiMAiiN activity;

   public LaunchPasswordRunnable(iiNT3LiiMAiiN activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      // remoteValue must not be null here, or equals throws.
      if(ConfigFetchTask.finished && !ConfigFetchTask.remoteValue.equals(""))
      {
         if(activity.getIntent().getExtras() != null)
         {
            Bundle b = activity.getIntent().getExtras();

            // With only one of the two extras present, the plain launch below is used and nothing
            // is forwarded.
            if(b.containsKey(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI=")) && b.containsKey(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI=")))
            {
               String name = b.getString(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="));
               String type = b.getString(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="));
               Intent i = new Intent(activity, iiNT3LiiPASSWD.class);
               i.setType(StringDecoder.decode("MjQ2MDEyNDYwMTE5MjAxMjA0MDExMzgwMTE4ODAxMjQ2MDEyNDYwMTEzMDAxMTY2MDEyMDYwMTIwNDAxMTk0"));
               i.putExtra(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="), name);
               i.putExtra(StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="), type);

               if(b.containsKey(activity.getString(R.string.quickSupport)))
               {
                  i.putExtra(activity.getString(R.string.quickSupport), b.getBoolean(activity.getString(R.string.quickSupport)));
               }

               activity.startActivity(i);
               activity.finish();
            }
            else
            {
               activity.startActivity(new Intent(activity, iiNT3LiiPASSWD.class));
               activity.finish();
            }
         }
         else
         {
            activity.startActivity(new Intent(activity, iiNT3LiiPASSWD.class));
            activity.finish();
         }
      }
      else
      {
         // Reposts this same runnable after 1000 ms. There is no retry limit, so it keeps checking
         // until the fetch finishes with a value.
         activity.handler.postDelayed(this, 1000);
      }
   }
}  // End of Class.
