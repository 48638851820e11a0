/*
 * displayImage answers from the in-memory BitmapCache on the calling thread when it can. Otherwise
 * one of three pool threads runs loadBitmap, which downloads into the cache file only when that
 * file is missing, then decodes it. The bitmap is stored in memory and posted to the main looper,
 * where views may be touched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the list's icons: from memory, else from the cache file, else from the network.
 */
public class ImageLoader
{
   final BitmapCache memoryCache = new BitmapCache();
   final CacheManager fileCache;
   final ExecutorService executor = Executors.newFixedThreadPool(3);
   final Handler handler = new Handler(Looper.getMainLooper());

   public ImageLoader(Context context)
   {
      fileCache = new CacheManager(context);
   }

   public void displayImage(final String url, final ImageView imageView)
   {
      Bitmap bitmap = memoryCache.getBitmap(url);
      if(bitmap != null)
      {
         imageView.setImageBitmap(bitmap);
         return;
      }
      executor.submit(new Runnable()
      {
         @Override
         public void run()
         {
            final Bitmap loaded = loadBitmap(url);
            if(loaded == null)
               return;
            memoryCache.putBitmap(url, loaded);
            handler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  imageView.setImageBitmap(loaded);
               }
            });
         }
      });
   }

   private Bitmap loadBitmap(String url)
   {
      File file = fileCache.cacheFileFor(url);
      if(!file.exists())
      {
         // Streams straight into the cache file; on failure the partial file is deleted, so a
         // later call downloads again instead of decoding a truncated copy.
         try(InputStream input = new URL(url).openStream(); FileOutputStream output = new FileOutputStream(file))
         {
            AppDownloadTask.copyStream(input, output);
         }
         catch(IOException e)
         {
            e.printStackTrace();
            file.delete();
            return null;
         }
      }
      // decodeFile returns null for a file it cannot decode, and displayImage then leaves the view
      // unchanged.
      return BitmapFactory.decodeFile(file.getPath());
   }
} // End of Class.
