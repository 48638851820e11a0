/*
 * Handles the click that restores the data backup. It checks the network first, then the address
 * in StoragePaths.textB, then the contents of kodiDataDir. Existing content in kodiDataDir leads
 * to a Trakt backup through AddonBackupTask. Otherwise a DownloadTask fetches kodidata_zip from
 * the decrypted address and reports through the shared progressDialog and downloadDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that restores the Kodi data backup: backs up the existing Trakt data first, or downloads the backup.
 */
public class KodiRestoreDownloadListener implements DialogInterface.OnClickListener {
    /**
     * Provides strings, connectivity, alerts and the dialogs passed to the tasks.
     */
    final iiNT3LiiKiiLL3R activity;

    public KodiRestoreDownloadListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (activity.isNetworkConnected()) {
            String url = StoragePaths.textB;
            // An empty textB skips the backup and the download and shows the restart_app alert
            // through showKodiAlert.
            if (!"".equals(url)) { //is a string of the specific url to downloaded for the current device
                // A missing directory, or one with zero entries, is treated as empty and leads to
                // the download branch.
                if ((iiNT3LiiKiiLL3R.kodiDataDir.exists()) && (iiNT3LiiKiiLL3R.kodiDataDir.list().length != 0)) {
                    final AddonBackupTask traktBackup = new AddonBackupTask(activity, activity.getString(R.string.kodiTraktRD));
                    traktBackup.setSourceDir(iiNT3LiiKiiLL3R.getKodiAddonDataDir());
                    // The backup reads from getKodiAddonDataDir(), set just before, and writes to
                    // the _kodiTraktRD_zip path in the private files directory. It differs from
                    // the add-on update listener only by the kodiTraktRD string given to the task.
                    traktBackup.backupTo(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._kodiTraktRD_zip));
                }
                else {
                    try {
                        new DownloadTask(activity, activity.getString(R.string.kodidata_zip), activity.getString(R.string.restoreBackupKodi), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(url, activity));
                    }
                    catch (Exception e) {
                        // Exceptions from decrypting the address or starting the task are printed
                        // only, and the user gets no feedback.
                        e.printStackTrace();
                    }
                }
            }
            else {
                final String alertTitle = activity.getString(R.string.app_name);
                final String alertMessage = activity.getString(R.string.restart_app);
                activity.showKodiAlert(alertTitle, alertMessage);
            }
        }
        else {
            final String alertTitle = activity.getString(R.string.app_name);
            final String alertMessage = activity.getString(R.string.no_internet);
            // Offline clicks end here without touching the backup or the download.
            activity.showNoInternetDialog(alertTitle, alertMessage);
        }

    }
}
