/*
 * Applies the add-on update from an update_zip already stored in the private files directory,
 * without any network check. If the file exists and kodiDataDir has entries, a Trakt backup is
 * handed to AddonBackupTask with the kodiAddonTraktRDNO string. If the file exists and kodiDataDir
 * is absent or empty, prepareKodiDataDirWith runs and UnzipTask extracts into kodiDataDir.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;

/**
 * onClick listener that applies the Kodi add-on update from the already downloaded file.
 */
public class LocalKodiAddonUpdateListener implements DialogInterface.OnClickListener {
    final iiNT3LiiKiiLL3R activity;

    public LocalKodiAddonUpdateListener(iiNT3LiiKiiLL3R activity) {this.activity = activity;}
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File kodiUpdate = new File(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir() + "/" + activity.getString(R.string.update_zip));
        // A missing update_zip ends with a fixed "Update could not be completed" alert through
        // showKodiAlert.
        if (kodiUpdate.exists()) {
            if ((iiNT3LiiKiiLL3R.kodiDataDir.exists()) && (iiNT3LiiKiiLL3R.kodiDataDir.list().length != 0)) {
                final AddonBackupTask traktBackup = new AddonBackupTask(activity, activity.getString(R.string.kodiAddonTraktRDNO));
                traktBackup.setSourceDir(iiNT3LiiKiiLL3R.getKodiAddonDataDir());
                // The backup goes to the same _kodiTraktRD_zip path used by the download
                // listeners.
                traktBackup.backupTo(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._kodiTraktRD_zip));
            }
            else {
                // prepareKodiDataDirWith is called with "No" before UnzipTask is created, so it
                // acts on kodiDataDir before any file is extracted there.
                iiNT3LiiKiiLL3R.prepareKodiDataDirWith(activity, "No");
                // The source path appends the _update_zip resource directly to the absolute files
                // path. That resource is separate from the update_zip name used in the existence
                // check.
                final UnzipTask restoreKodi = new UnzipTask(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._update_zip), iiNT3LiiKiiLL3R.kodiDataDir.getAbsolutePath(), activity, activity.getString(R.string.restoreAddonKodi), activity.progressDialog);
                restoreKodi.unzip();
            }
        }
        else {
            final String alertVersion = activity.getString(R.string.app_name);
            final String alertMessage = "Update could not be completed";
            activity.showKodiAlert(alertVersion, alertMessage);
        }
    }
}
