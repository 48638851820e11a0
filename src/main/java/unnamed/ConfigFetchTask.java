/*
 * doInBackground returns the raw body, or an empty string on any IOException. onPostExecute keeps
 * the body in remoteValue, parses it, and sets finished only after applying everything.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Fetches the config (java.util.Properties text): textA..textM into StoragePaths, the newest app version
 * into the prefs.
 */
public class ConfigFetchTask extends AsyncTask<String, Void, String>
{
   /**
    * Never reset here, so it stays true even after a fetch that failed and applied nothing.
    */
   public static boolean finished;
   public static String remoteValue = "";
   final Context context;

   public ConfigFetchTask(Context context)
   {
      this.context = context;
   }

   @Override
   protected String doInBackground(String... urls)
   {
      try
      {
         HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
         // The connect waits up to 20 s and each read up to 10 s; a timeout is an IOException and
         // gives the empty result.
         conn.setConnectTimeout(20000);
         conn.setReadTimeout(10000);
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         try(InputStream input = conn.getInputStream())
         {
            AppDownloadTask.copyStream(input, body);
         }
         return body.toString("UTF-8");
      }
      catch(IOException e)
      {
         e.printStackTrace();
         return "";
      }
   }

   @Override
   protected void onPostExecute(String body)
   {
      remoteValue = body;
      Properties config = new Properties();
      try
      {
         config.load(new StringReader(body));
         for(String key : config.stringPropertyNames())
         {
            // Only textA through textM match exactly, so textB matches but textN or textAB do not.
            // getField needs a public field, and set gets null because the field is static.
            if(key.matches("text[A-M]"))
               StoragePaths.class.getField(key).set(null, config.getProperty(key));
         }
      }
      catch(Exception e)
      {
         // A missing field, a failed set or a parse error lands here and skips the remaining keys,
         // whose order is unspecified; appversionString is still stored below.
         e.printStackTrace();
      }
      if(config.getProperty("appversionString") != null)
      {
         context.getSharedPreferences("pref_velrolin", Context.MODE_PRIVATE).edit()
               .putString("appversionString", config.getProperty("appversionString")).apply();
      }
      finished = true;
   }
} // End of Class.
