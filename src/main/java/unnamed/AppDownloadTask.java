/*
 * Downloads a file on a background thread and opens the system installer on it. onPreExecute shows
 * the shared dialog, and doInBackground copies the first URL into a private file named fileName in
 * the files dir. onPostExecute dismisses the dialog and starts the install intent only on success.
 * copyStream is the buffered copy loop that the other tasks reuse.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.velrolin.legacymedia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an app of the list into the files dir and hands it to the system installer.
 */
public class AppDownloadTask extends AsyncTask<String, Void, Boolean>
{
   final Context context;
   final String fileName;
   final ProgressDialog dialog;

   public AppDownloadTask(Context context, String fileName, ProgressDialog dialog)
   {
      this.context = context;
      this.fileName = fileName;
      this.dialog = dialog;
   }

   /** Copies the rest of the input into the output; neither is closed. */
   public static void copyStream(InputStream input, OutputStream output) throws IOException
   {
      // Moves at most 8192 bytes per read until read returns -1, so a 20000-byte input needs at
      // least three writes.
      byte[] buffer = new byte[8192];
      int count;
      while((count = input.read(buffer)) != -1)
         output.write(buffer, 0, count);
   }

   // Addresses are used as they are given: no decoder is written here.
   public static String decrypt(String value, Context context)
   {
      return value;
   }

   @Override
   protected void onPreExecute()
   {
      dialog.setMessage("Downloading ...");
      dialog.setCancelable(false);
      dialog.show();
   }

   @Override
   protected Boolean doInBackground(String... urls)
   {
      try(InputStream input = new URL(urls[0]).openStream();
          FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE))
      {
         copyStream(input, output);
         return true;
      }
      catch(IOException e)
      {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   protected void onPostExecute(Boolean success)
   {
      if(dialog.isShowing())
         dialog.dismiss();
      if(!success)
         return;
      Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
      // setFlags replaces all flags with the read grant, which lets the installer open the private
      // file through the content URI.
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The authority string must match a FileProvider the app declares, or getUriForFile throws.
      intent.setDataAndType(FileProvider.getUriForFile(context, "com.velrolin.legacymedia",
            new File(context.getFilesDir(), fileName)), context.getString(R.string.apk_mime));
      context.startActivity(intent);
   }
} // End of Class.
