/*
 * Wipes this app's private files except the two backup zips, clears a hidden folder on external
 * storage, then either reinstalls the chosen player app or downloads it. The branch depends on the
 * static iiNT3LiiKiiLL3R.currentAppName: the "Kodi" value takes the first branch and any other
 * value takes the second. Each branch asks PackageManager for a package name and treats
 * NameNotFoundException as "not installed". An installed package goes to
 * installOrUninstallApkWith, and a missing one starts a DownloadTask for its zip using the shared
 * progressDialog and downloadDialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;

/**
 * onClick listener that clears the app files except the backups, then installs or downloads Kodi or SPMC.
 */
public class ClearAndInstallAppListener implements DialogInterface.OnClickListener{
    /**
     * Source of the strings, the package manager context, the dialogs and the request codes used
     * below.
     */
    final iiNT3LiiKiiLL3R activity;

    public ClearAndInstallAppListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // fileList() returns the names in the app's private files directory. A name is deleted
        // unless it equals BackupKODI_zip or BackupSPMC_zip, so only those two backups survive the
        // wipe.
        for (String fileName : iiNT3LiiKiiLL3R.getAppContext(activity).fileList()) {
            if ((!fileName.equals(activity.getString(R.string.BackupKODI_zip))) && (!fileName.equals(activity.getString(R.string.BackupSPMC_zip)))) {
                iiNT3LiiKiiLL3R.getAppContext(activity).deleteFile(fileName);
            }
        }
        // Runs after the private wipe and before the install step, so the install or download
        // starts with both locations cleared.
        iiNT3LiiKiiLL3R.deleteFilesWith(activity, new File(Environment.getExternalStorageDirectory() + "/.Legacy Media"));

        if (iiNT3LiiKiiLL3R.currentAppName.equals("Kodi")) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means the package is installed.
                iiNT3LiiKiiLL3R.getAppContext(activity).getPackageManager().getPackageInfo("org.xbmc.kodi", 0);
                // Passes the flag false and kodiUninstallRequestCode along with the kodi_apk name.
                iiNT3LiiKiiLL3R.installOrUninstallApkWith(activity, iiNT3LiiKiiLL3R.getAppContext(activity), activity.getString(R.string.kodi_apk), false, activity.kodiUninstallRequestCode);

            }
            catch (PackageManager.NameNotFoundException e) {
                try {
                    // The address in StoragePaths.textA is decrypted before execute. Any exception
                    // from decrypting or starting the task is only printed, and the user sees no
                    // dialog.
                    new DownloadTask(activity, activity.getString(R.string.kodi_zip), activity.getString(R.string.installKodi), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textA, activity));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        else {
            try {
                iiNT3LiiKiiLL3R.getAppContext(activity).getPackageManager().getPackageInfo("com.semperpax.spmc16", 0);
                iiNT3LiiKiiLL3R.installOrUninstallApkWith(activity, iiNT3LiiKiiLL3R.getAppContext(activity), activity.getString(R.string.spmc_apk), false, activity.spmcUninstallRequestCode);
            }
            catch (PackageManager.NameNotFoundException e) {
                try {
                    // Mirrors the other branch, with textG as the address, spmc_zip as the file
                    // name and installSPMC as the label.
                    new DownloadTask(activity, activity.getString(R.string.spmc_zip), activity.getString(R.string.installSPMC), activity.progressDialog, activity.downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textG, activity));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
