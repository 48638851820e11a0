/*
 * Handles the click that restores the data backup. It checks connectivity, then the address in
 * StoragePaths.textC, then whether spmcDataDir has entries. Existing content leads to a Trakt
 * backup through AddonBackupTask with the spmcTraktRD string. Otherwise a DownloadTask fetches
 * SPMCdata_zip from the decrypted address, labelled restoreBackupSPMC and shown through the shared
 * dialogs.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that restores the SPMC data backup: backs up the existing Trakt data first, or downloads the backup.
 */
public class SpmcRestoreDownloadListener implements DialogInterface.OnClickListener{
    /**
     * Provides strings, connectivity, the alerts and the progress and download dialogs.
     */
    final iiNT3LiiKiiLL3R activity;

    public SpmcRestoreDownloadListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.isNetworkConnected()) {
            String url = StoragePaths.textC;
            // An empty textC produces the restart_app alert through showSpmcAlert instead of any
            // backup or download.
            if (!"".equals(url)) { //is a string of the specific url to downloaded for the current device
                // A missing spmcDataDir, or one with zero entries, leads to the download branch.
                if ((iiNT3LiiKiiLL3R.spmcDataDir.exists()) && (iiNT3LiiKiiLL3R.spmcDataDir.list().length != 0)) {
                    final AddonBackupTask traktBackup = new AddonBackupTask(activity, activity.getString(R.string.spmcTraktRD));
                    traktBackup.setSourceDir(iiNT3LiiKiiLL3R.getSpmcAddonDataDir());
                    // The source directory is set before backupTo is called, and the zip is
                    // written to _spmcTraktRD_zip in the private files directory.
                    traktBackup.backupTo(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._spmcTraktRD_zip));
                }
                else {
                    try {
                        new DownloadTask(activity, activity.getString(R.string.SPMCdata_zip), activity.getString(R.string.restoreBackupSPMC), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(url, activity));
                    }
                    catch (Exception e) {
                        // Exceptions from decrypting the address or launching the task are printed
                        // and swallowed.
                        e.printStackTrace();
                    }
                }
            }
            else {
                final String alertTitle = activity.getString(R.string.app_name);
                final String alertMessage = activity.getString(R.string.restart_app);
                activity.showSpmcAlert(alertTitle, alertMessage);
            }
        }
        else {
            final String alertTitle = activity.getString(R.string.app_name);
            final String alertMessage = activity.getString(R.string.no_internet);
            activity.showNoInternetDialog(alertTitle, alertMessage);
        }
    }
}
