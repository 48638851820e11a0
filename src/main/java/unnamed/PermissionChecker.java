package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class PermissionChecker
{
   public static int checkSelfPermission(Context context, String permission)
   {
      return ContextCompat.checkSelfPermission(context, permission);
   }
} // End of Class.
