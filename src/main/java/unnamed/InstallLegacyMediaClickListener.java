/*
 * Starts a DownloadTask with the name legacymedia.zip on the address in StoragePaths.textJ, using
 * the activity's progress and download dialogs. installLegacy_Media is among the actions that
 * UnzipTask.onPostExecute sends to installApkWith. Exceptions are printed and swallowed.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that downloads the update of this app and hands it to the installer.
 */
public class InstallLegacyMediaClickListener implements DialogInterface.OnClickListener {
    final iiNT3LiiKiiLL3R activity;

    public InstallLegacyMediaClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            new DownloadTask(activity, "legacymedia.zip", activity.getString(R.string.installLegacy_Media), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textJ, activity));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
