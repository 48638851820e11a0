/*
 * Runs a zip backup on a background thread: setSourceDir names the folder, backupTo starts the
 * task with the zip path, and addFiles walks the folder recursively. The outcome then goes to the
 * context as PromptCallback.onRestoreTaskResult with the stored action.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a folder (add-on data), entries relative to it, before a build replaces it.
 */
public class AddonBackupTask extends AsyncTask<String, Void, Boolean>
{
   final Context context;
   final String action;
   File sourceDir;

   public AddonBackupTask(Context context, String action)
   {
      this.context = context;
      this.action = action;
   }

   public void setSourceDir(File sourceDir)
   {
      this.sourceDir = sourceDir;
   }

   /**
    * An AsyncTask executes only once, so each backup needs a new instance, with setSourceDir
    * called before this.
    */
   public void backupTo(String zipPath)
   {
      execute(zipPath);
   }

   /**
    * Returns the number of files written. For a folder holding c.txt and a/b.txt, the entries are
    * c.txt and a/b.txt and the count is 2; empty subfolders add no entry.
    */
   private int addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException
   {
      int written = 0;
      for(File child : dir.listFiles())
      {
         if(child.isDirectory())
         {
            written += addFiles(zip, child, prefix + child.getName() + "/");
            continue;
         }
         zip.putNextEntry(new ZipEntry(prefix + child.getName()));
         try(InputStream input = new FileInputStream(child))
         {
            AppDownloadTask.copyStream(input, zip);
         }
         zip.closeEntry();
         written++;
      }
      return written;
   }

   @Override
   protected Boolean doInBackground(String... zipPath)
   {
      if(sourceDir == null || !sourceDir.isDirectory())
         return false;
      try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath[0])))
      {
         // Success means at least one file was stored; a missing source dir returns false before
         // any zip file is created.
         return addFiles(zip, sourceDir, "") > 0;
      }
      catch(IOException e)
      {
         // an empty zip can't be closed: nothing was written
         e.printStackTrace();
         return false;
      }
   }

   @Override
   protected void onPostExecute(Boolean success)
   {
      ((PromptCallback) context).onRestoreTaskResult(success, action);
   }
} // End of Class.
