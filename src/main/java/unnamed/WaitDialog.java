/*
 * A dialog that keeps a title and message from its constructor and copies them into its title and
 * message TextViews in onCreate, which runs the first time the dialog is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velrolin.legacymedia.R;

/**
 * The wait dialog shown while a zip is extracted (DownloadProgressDialog is its twin for downloads).
 */
public class WaitDialog extends Dialog
{
   String message, title;

   public WaitDialog(Context context, String message, String max, String title)
   {
      super(context);
      // Kept in fields because the views can only be looked up once onCreate has run.
      this.message = message;
      this.title = title;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      ((TextView) findViewById(R.id.TextView_title)).setText(title);
      ((TextView) findViewById(R.id.TextView_message)).setText(message);
   }
} // End of Class.
