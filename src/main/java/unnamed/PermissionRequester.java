package unnamed;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester
{
   public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
   {
      return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
   }

   public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
   {
      ActivityCompat.requestPermissions(activity, permissions, requestCode);
   }
} // End of Class.
