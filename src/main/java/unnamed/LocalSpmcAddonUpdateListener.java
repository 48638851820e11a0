/*
 * Applies the add-on update from an SPMCupdate_zip already stored in the private files directory,
 * with no network check. If spmcDataDir already has entries, AddonBackupTask is given the
 * spmcAddonTraktRDNO string and told to back up getSpmcAddonDataDir(). Otherwise
 * prepareSpmcDataDirWith runs first, and UnzipTask then extracts the update into spmcDataDir using
 * the shared progressDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;

/**
 * onClick listener that applies the SPMC add-on update from the already downloaded file.
 */
public class LocalSpmcAddonUpdateListener implements DialogInterface.OnClickListener{
    final iiNT3LiiKiiLL3R activity;

    public LocalSpmcAddonUpdateListener(iiNT3LiiKiiLL3R activity) {this.activity = activity;}
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File spmcUpdate = new File(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir() + "/" + activity.getString(R.string.SPMCupdate_zip));
        // A missing SPMCupdate_zip shows the fixed "Update could not be completed" text through
        // showSpmcAlert.
        if (spmcUpdate.exists()) {
            if ((iiNT3LiiKiiLL3R.spmcDataDir.exists()) && (iiNT3LiiKiiLL3R.spmcDataDir.list().length != 0)) {
                final AddonBackupTask traktBackup = new AddonBackupTask(activity, activity.getString(R.string.spmcAddonTraktRDNO));
                traktBackup.setSourceDir(iiNT3LiiKiiLL3R.getSpmcAddonDataDir());
                // The backup zip is written under _spmcTraktRD_zip in the private files directory,
                // the target shared by all the SPMC listeners.
                traktBackup.backupTo(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._spmcTraktRD_zip));
            }
            else {
                // The directory is prepared with "No" before extraction starts, and the order
                // matters because the unzip writes into spmcDataDir.
                iiNT3LiiKiiLL3R.prepareSpmcDataDirWith(activity, "No");
                // The source path is the absolute files path plus _SPMCupdate_zip, which is a
                // different resource from the SPMCupdate_zip name checked above.
                final UnzipTask restoreSPMC = new UnzipTask(iiNT3LiiKiiLL3R.getAppContext(activity).getFilesDir().getAbsolutePath() + activity.getString(R.string._SPMCupdate_zip), iiNT3LiiKiiLL3R.spmcDataDir.getAbsolutePath(), activity, activity.getString(R.string.restoreAddonSPMC), activity.progressDialog);
                restoreSPMC.unzip();
            }
        }
        else {
            final String alertVersion = activity.getString(R.string.app_name);
            final String alertMessage = "Update could not be completed";
            activity.showSpmcAlert(alertVersion, alertMessage);
        }
    }
}
