/*
 * Starts a download of the tapped row's "app_url" file. The file is always saved as "theAPP.apk",
 * and the activity's progress dialog shows while it runs.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

class AppItemClickListener implements AdapterView.OnItemClickListener
{
   final AppListTask task;
   final ArrayList apps;

   AppItemClickListener(AppListTask task, ArrayList apps)
   {
      this.task = task;
      this.apps = apps;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id)
   {
      // apps must be the same list the adapter shows, so position picks the tapped row. A missing
      // entry becomes the text "null".
      String app_url = String.valueOf(((HashMap) apps.get(position)).get("app_url"));
      new AppDownloadTask(task.activity, "theAPP.apk", task.activity.progressDialog).execute(new String[]{app_url});
   }
}
