/*
 * installSPMCButton is one of the three actions that UnzipTask.onPostExecute routes to
 * installApkWith.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that downloads the SPMC installer again.
 */
public class DownloadSpmcClickListener implements DialogInterface.OnClickListener {
    final iiNT3LiiKiiLL3R activity;

    public DownloadSpmcClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Uses the address in StoragePaths.textG as given, since decrypt returns it unchanged.
            // Any exception in building or starting the task is printed, and the click then does
            // nothing else.
            new DownloadTask(activity, activity.getString(R.string.spmc_zip), activity.getString(R.string.installSPMCButton), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textG, activity));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
