/*
 * Holds shared external-storage paths into the Kodi and SPMC userdata folders. It also has two
 * helpers: one builds a six-character string from chosen positions of its input, and one checks
 * for a network connection.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class StoragePaths {
	public static String textA =  "", textB =  "", textC =  "", textD =  "", textE =  "",
			textF =  "", textG =  "", textH =  "", textI =  "", textJ =  "", textK =  "", textL =  "", textM ="";




	/**
	 * These paths are built once, when the class loads, from the external storage directory at
	 * that moment.
	 */
	public static String kodiDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/org.xbmc.kodi/files/.kodi/userdata/Database/";
	public static String kodiFavouritesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/org.xbmc.kodi/files/.kodi/userdata/favourites.xml";
	public static String kodiThumbnailsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/org.xbmc.kodi/files/.kodi/userdata/Thumbnails";

	public static String spmcDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.semperpax.spmc16/files/.spmc/userdata/Database/";
	public static String spmcFavouritesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.semperpax.spmc16/files/.spmc/userdata/favourites.xml";
	public static String spmcThumbnailsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.semperpax.spmc16/files/.spmc/userdata/Thumbnails";

	/**
	 * Each of six values from AppDownloadTask.decrypt is parsed as an int and used as an index
	 * into string, and the characters at those indexes are joined in order. A value that is not a
	 * decimal integer, or an index outside the string, throws; the catch then returns the fixed
	 * fallback word instead.
	 */
	public static  String pickChars(String string, Context context) {
		char[] characters = string.toCharArray();
		String text;
		try {
			String x = "";
			String textAI, textBI, textCI, textDI, textEI, textFI;
			textAI = AppDownloadTask.decrypt("", context);
			textBI = AppDownloadTask.decrypt("", context);
			textCI = AppDownloadTask.decrypt("", context);
			textDI = AppDownloadTask.decrypt("", context);
			textEI = AppDownloadTask.decrypt("", context);
			textFI = AppDownloadTask.decrypt("", context);

			int numA = (Integer.valueOf(textAI));
			int numB = (Integer.valueOf(textBI));
			int numC = (Integer.valueOf(textCI));
			int numD = (Integer.valueOf(textDI));
			int numE = (Integer.valueOf(textEI));
			int numF = (Integer.valueOf(textFI));
			x = String.valueOf(characters[numA]);
			x += String.valueOf(characters[numB]);
			x += String.valueOf(characters[numC]);
			x += String.valueOf(characters[numD]);
			x += String.valueOf(characters[numE]);
			x += String.valueOf(characters[numF]);
			text = x;
		} catch (Exception e) {
			e.printStackTrace();
			text = "Duck";
		}
		return text;
	}

	/**
	 * Returns true only when there is an active network that is both available and connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isAvailable() &&
				networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
