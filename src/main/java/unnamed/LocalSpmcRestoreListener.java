/*
 * Restores the data backup from an SPMCdata_zip already in the private files directory, with no
 * network step. If the file is present and spmcDataDir has entries, a Trakt backup is handed to
 * AddonBackupTask with the spmcTraktRDNO string. Otherwise prepareSpmcDataDirWith runs and
 * UnzipTask extracts into spmcDataDir, labelled restoreBackupSPMC.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;

/**
 * onClick listener that restores the SPMC data backup from the already downloaded file.
 */
public class LocalSpmcRestoreListener implements DialogInterface.OnClickListener{
    final iiNT3LiiKiiLL3R activity;

    public LocalSpmcRestoreListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File spmcRestore = new File(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir() + "/" + activity.getString(R.string.SPMCdata_zip));
        // Without the stored backup zip, the fixed "SPMC Restore Could Not Be Completed" alert is
        // shown and nothing else happens.
        if (spmcRestore.exists()) {
            // An absent spmcDataDir, or one with zero entries, goes straight to extraction without
            // a backup.
            if ((iiNT3LiiKiiLL3R.spmcDataDir.exists()) && (iiNT3LiiKiiLL3R.spmcDataDir.list().length != 0)) {
                final AddonBackupTask traktBackup = new AddonBackupTask(activity, activity.getString(R.string.spmcTraktRDNO));
                traktBackup.setSourceDir(iiNT3LiiKiiLL3R.getSpmcAddonDataDir());
                traktBackup.backupTo(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._spmcTraktRD_zip));
            }
            else {
                // Preparation runs before the UnzipTask is built, so it happens before extraction
                // writes into spmcDataDir.
                iiNT3LiiKiiLL3R.prepareSpmcDataDirWith(activity, "No");
                // The source path here joins getFilesDir() directly with _SPMCdata_zip rather than
                // its absolute path string.
                final UnzipTask restoreSpmc = new UnzipTask(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir() + activity.getString(R.string._SPMCdata_zip), iiNT3LiiKiiLL3R.spmcDataDir.getAbsolutePath(), activity, activity.getString(R.string.restoreBackupSPMC), activity.progressDialog);
                restoreSpmc.unzip();
            }
        }
        else {
            final String alertTitle = activity.getString(R.string.app_name);
            final String alertMessage = "SPMC Restore Could Not Be Completed";
            activity.showSpmcAlert(alertTitle, alertMessage);
        }
    }
}
