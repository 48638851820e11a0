package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Scanner;

public class ThumbnailCleanTask extends AsyncTask<File, String, String>
{
   Context context;
   File appDataDir;
   File sourceDir;
   /**
    * The value "kodi" selects iiNT3LiiKiiLL3R.kodiDataDir; any other value selects spmcDataDir.
    */
   String appType;
   /**
    * Set by any changed line and cleared after the copy back. It is shared across the whole
    * recursive walk.
    */
   boolean settingsChanged = false;
   ProgressDialog progressDialog;

   public ThumbnailCleanTask(Context context, File sourceDir, String appType)
   {
      this.context = context;
      this.sourceDir = sourceDir;
      this.appType = appType;
   }//constructor

   /**
    * Assigned in onPreExecute by casting the context, so the context must implement StatusCallback
    * or that cast throws.
    */
   public StatusCallback callback = null;

   private void rewriteSettings(File fileorDirectory)
   {
      // a folder that is not there yet has nothing to rewrite
      for(File child : fileorDirectory.isDirectory() ? fileorDirectory.listFiles() : new File[0])
      {
         if(child.isDirectory())
         {
            rewriteSettings(child);
         }//recurse directories

         else
         {
            //only process files that have skin & settings.xml
            if(child.getAbsolutePath().contains("skin"))
            {
               // Both tests match the whole absolute path, so any file whose path contains both
               // "skin" and "settings.xml" qualifies.
               if(child.getAbsolutePath().contains("settings.xml"))
               {
                  FileOutputStream fos;

                  try
                  {
                     // Output is staged in the app's private settings.xml, which is overwritten
                     // for each matching file.
                     fos = context.openFileOutput("settings.xml", Context.MODE_PRIVATE);
                     Scanner scanner = new Scanner(child);

                     while(scanner.hasNextLine())
                     {
                        String line = scanner.nextLine();
                        if(line.contains("//"))
                        {
                           if(line.contains("special://"))
                           {
                              fos.write(line.getBytes());
                              fos.write("\n".getBytes());
                              continue;
                           }
                        }
                        //re-write bad unix path workaround
                        if(line.contains("/addons/") || line.contains("/userdata/"))
                        {
                           line = line.replaceAll(">.*/(addons|userdata)/", ">special://home/$1/");
                           line = line.replaceAll("\\\\", "/");
                           fos.write(line.getBytes());
                           fos.write("\n".getBytes());
                           settingsChanged = true;
                        }
                        else if(line.contains("\\addons\\") || line.contains("\\userdata\\"))
                        {
                           line = line.replaceAll(">[A-Z]:\\\\.*\\\\(addons|userdata)\\\\", ">special://home/$1/");
                           line = line.replaceAll("\\\\", "/");
                           fos.write(line.getBytes());
                           fos.write("\n".getBytes());
                           settingsChanged = true;
                        }
                        //re-write remaining backslash paths
                        else if(line.contains("\\"))
                        {
                           // The regex "\\\\" in Java source matches a single backslash, so a\b
                           // becomes a/b.
                           line = line.replaceAll("\\\\", "/");
                           fos.write(line.getBytes());
                           fos.write("\n".getBytes());
                           settingsChanged = true;
                        }
                        // no custom paths
                        else
                        {
                           fos.write(line.getBytes());
                           fos.write("\n".getBytes());
                        }
                     }
                     scanner.close();
                     fos.close();

                     if(settingsChanged)
                     {
                        //copy file back now
                        File dst = new File(child.getCanonicalPath());
                        File src = new File(context.getFilesDir() + "/settings.xml");

                        copyFile(src, dst);
                        settingsChanged = false;
                     }
                  }//end try
                  catch(IOException e)
                  {
                     e.printStackTrace();
                  }//end catch
               }//end if for settings.xml
            }//end if for skin path
         }//end else
      }//end for
   }

   /**
    * Returns the first file, depth-first, whose name contains both "Texture" and ".db". When none
    * is found, it returns the path Textures13.db inside the searched folder, which may not exist.
    */
   private File findTextureDb(File fileOrDirectory)
   {
      File textureDB = null;
      // a folder that is not there yet holds no database
      for(File child : fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : new File[0])
      {
         if(child.isDirectory())
         {
            File found = findTextureDb(child);
            // The recursive call never returns null because of that fallback, so exists() tells a
            // real find from it. If Database/a holds no match, the result is
            // Database/a/Textures13.db, which is absent, and the search goes on.
            if(found.exists())
            {
               textureDB = found;
               break;
            }
         }//recurse directories

         else
         {
            if(child.getName().contains("Texture"))
            {
               if(child.getName().contains(".db"))
               {
                  textureDB = child;
                  break;
               }
            }
         }
      }
      if(textureDB == null)
      {
         textureDB = new File(fileOrDirectory + "/Textures13.db");
      }
      return textureDB;
   }

   private void deleteFiles(File... fileOrDirectory)
   {
      for(File o : fileOrDirectory)
      {
         deleteRecursive(o);
      }
   }

   /**
    * Children are deleted first because File.delete fails on a non-empty directory. A path that
    * does not exist just fails to delete, with no error.
    */
   private void deleteRecursive(File fileOrDirectory)
   {
      if(fileOrDirectory.isDirectory()) // directory
      {
         for(File child : fileOrDirectory.listFiles())
         {
            deleteRecursive(child);
         }
      }//end if
      fileOrDirectory.delete();
   }// end of Method

   /**
    * params is not used; the folders come from appType and sourceDir. Deleting comes first, so the
    * thumbnails are gone even if a later rewrite fails.
    */
   protected String cleanInBackground(File... params)
   {
      if(appType.equals("kodi"))
      {
         appDataDir = iiNT3LiiKiiLL3R.kodiDataDir;
      }
      else
      {
         appDataDir = iiNT3LiiKiiLL3R.spmcDataDir;
      }
      deleteFiles(new File(appDataDir + "/userdata/Thumbnails"),findTextureDb(new File(appDataDir + "/userdata/Database/")));

      rewriteSettings(sourceDir);

      return null;
   }//end cleanInBackground

   /**
    * Creates any missing parent folders and the target, then copies the whole source from position
    * 0. FileOutputStream truncates dst first, so a shorter source leaves no old tail behind.
    */
   public void copyFile(File src, File dst) throws IOException
   {
      FileChannel inChannel = null;
      FileChannel outChannel = null;
      if(!dst.getParentFile().exists())dst.getParentFile().mkdirs();

      if(!dst.exists())dst.createNewFile();

      try
      {
         inChannel = new FileInputStream(src).getChannel();
         outChannel = new FileOutputStream(dst).getChannel();
         outChannel.transferFrom(inChannel, 0, inChannel.size());
      } finally
      {
         if(inChannel != null) inChannel.close();
         if(outChannel != null) outChannel.close();
      }
   }//end copyFile

   /**
    * Always reports true with a fixed reason, whatever the background step returned, then
    * dismisses the dialog if it is still showing.
    */
   protected void notifyDone(String result)
   {
      super.onPostExecute(result);
      callback.reportStatus(true,"][NT3L][G3NC][");
      if(progressDialog.isShowing())
         progressDialog.dismiss();
   }//end notifyDone

   protected void reportProgress(String... values)
   {
      super.onProgressUpdate(values);
   }//end reportProgress

   @Override
   protected void onPostExecute(String result)
   {
      notifyDone(result);
   }

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
      // Built on the UI thread before doInBackground starts. It is not cancelable, so the user
      // waits for the cleanup to finish.
      progressDialog = new ProgressDialog(context);
      progressDialog.setTitle("Update Final Touches");
      progressDialog.setMessage("Removing Thumbnails, Removing Textures Database & Then Converting Paths");
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(false);
      progressDialog.show();

      callback = (StatusCallback)context;
   }

   @Override
   protected String doInBackground(File... params)
   {
      return cleanInBackground(params);
   }

   @Override
   protected void onProgressUpdate(String... values)
   {
      this.reportProgress(values);
   }
}//end ThumbnailCleanTask Class
