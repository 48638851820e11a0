/*
 * Extracts a zip into destDir on a background thread behind a non-cancelable WaitDialog, then
 * routes the outcome by its action string. The three install actions hand the recorded entry path
 * to installApkWith, with context cast to iiNT3LiiKiiLL3R. The Kodi and SPMC restore actions start
 * ThumbnailCleanTask on the matching add-on data dir. Everything else, including every failure,
 * goes to the context as ActionResultCallback.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<Void, Void, Boolean>
{
   final String zipPath, destDir, action;
   final Context context;
   final WaitDialog dialog;
   /**
    * Holds an entry name relative to destDir, not a full path. For entries a.txt, b.apk, c.xml it
    * goes a.txt, then b.apk, and stays b.apk, because only a value not ending in .apk is replaced.
    */
   String path;

   public UnzipTask(String zipPath, String destDir, Context context, String action, WaitDialog dialog)
   {
      this.zipPath = zipPath;
      this.destDir = destDir;
      this.context = context;
      this.action = action;
      this.dialog = dialog;
   }

   public void unzip()
   {
      execute();
   }

   @Override
   protected void onPreExecute()
   {
      dialog.setCancelable(false);
      dialog.show();
   }

   @Override
   protected Boolean doInBackground(Void... params)
   {
      boolean extracted = false;
      try(ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath)))
      {
         ZipEntry entry;
         while((entry = zip.getNextEntry()) != null)
         {
            File out = new File(destDir, entry.getName());
            if(entry.isDirectory())
            {
               out.mkdirs();
               continue;
            }
            // Parent folders are created even when the zip has no directory entries for them.
            out.getParentFile().mkdirs();
            try(FileOutputStream output = new FileOutputStream(out))
            {
               // ZipInputStream returns -1 at the end of each entry, so copyStream copies just
               // this entry. Only the output is closed, which leaves zip open for the next entry.
               AppDownloadTask.copyStream(zip, output);
            }
            // the extracted apk, else the last entry
            if(path == null || !path.endsWith(".apk"))
               path = entry.getName();
            // Set only after a file is written, so a zip holding only folders, or nothing, reports
            // failure.
            extracted = true;
         }
      }
      catch(IOException e)
      {
         e.printStackTrace();
         return false;
      }
      return extracted;
   }

   @Override
   protected void onPostExecute(Boolean success)
   {
      if(dialog.isShowing())
         dialog.dismiss();
      if(success && (action.equals(context.getString(R.string.installKodiButton))
            || action.equals(context.getString(R.string.installSPMCButton))
            || action.equals(context.getString(R.string.installLegacy_Media))))
      {
         iiNT3LiiKiiLL3R.installApkWith((iiNT3LiiKiiLL3R) context, context, path);
      }
      else if(success && action.equals(context.getString(R.string.restoreBackupKodi)))
      {
         new ThumbnailCleanTask(context, iiNT3LiiKiiLL3R.getKodiAddonDataDir(), "kodi").execute();
      }
      else if(success && action.equals(context.getString(R.string.restoreBackupSPMC)))
      {
         new ThumbnailCleanTask(context, iiNT3LiiKiiLL3R.getSpmcAddonDataDir(), "spmc").execute();
      }
      else
      {
         ((ActionResultCallback) context).onTaskResult(success, action, path);
      }
   }
} // End of Class.
