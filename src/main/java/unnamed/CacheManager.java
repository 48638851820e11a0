package unnamed;

import android.content.Context;

import java.io.File;

import org.apache.commons.codec.binary.Base64;

public class CacheManager   {

    private File cacheDir;

    public CacheManager(Context context){
        //Find the dir to save cached files
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public static byte[] decodeBase64(String dataToDecode) {
        return Base64.decodeBase64(dataToDecode.getBytes());
    }

    public File cacheFileFor(String url){
        //Files are identified by the hash code of their URL
        String filename= String.valueOf(url.hashCode());
        return new File(cacheDir, filename);

    }

}
