/*
 * Caches bitmaps by URL behind soft references in a synchronized map, so the garbage collector may
 * reclaim them under memory pressure.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class BitmapCache
{
   private Map cache = Collections.synchronizedMap(new HashMap());

   public static Key createKey(byte[] encoded)
   {
      return new SecretKeySpec(encoded, StringDecoder.decode("MTM1QTJwEgUlPZVuSz=="));
   }

   public Bitmap getBitmap(String url)
   {
      // Returns null both for an unknown URL and for one whose bitmap was reclaimed. Entries are
      // never removed.
      if(!cache.containsKey(url))
         return null;

      SoftReference softRef = (SoftReference) cache.get(url);
      return (Bitmap) softRef.get();
   }

   public void putBitmap(String url, Bitmap bitmap)
   {
      cache.put(url, new SoftReference(bitmap));
   }

} // End of Class.
