/*
 * Drives one screen that installs, uninstalls, launches and restores two external media apps and
 * their data folders on shared storage. Button handlers and key presses first check for a local
 * copy, then for a network connection, then for a non-empty StoragePaths entry, and then start a
 * DownloadTask, an AddonBackupTask or a choice dialog whose listeners call back into this
 * activity. Each task receives this activity and a tag string. The switch-based callbacks
 * onResult, onTaskResult, onRestoreTaskResult and onActivityResult read that tag or request code
 * to pick the next step, which chains download, unzip, package install and thumbnail cleanup.
 * Static fields hold the data-folder paths and the app name chosen by the toggle, and the static
 * ...With helpers let other classes run the private file and install routines on a given instance.
 */
package com.velrolin.legacymedia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.velrolin.legacymedia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.channels.FileChannel;

import unnamed.KillProcessClickListener;
import unnamed.KillSpmcDismissListener;
import unnamed.ThumbnailCleanTask;
import unnamed.StatusCallback;
import unnamed.UnzipTask;
import unnamed.ActionResultCallback;
import unnamed.WaitDialog;
import unnamed.AddonBackupTask;
import unnamed.PromptCallback;
import unnamed.DownloadTask;
import unnamed.ResultCallback;
import unnamed.DownloadProgressDialog;
import unnamed.StoragePaths;
import unnamed.AppDownloadTask;
import unnamed.KillSpmcClickListener;
import unnamed.InstallLegacyMediaClickListener;
import unnamed.InstallKodiClickListener;
import unnamed.DownloadKodiClickListener;
import unnamed.InstallSpmcClickListener;
import unnamed.DownloadSpmcClickListener;
import unnamed.KodiRestoreClickListener;
import unnamed.KodiRestoreDownloadListener;
import unnamed.LocalSpmcRestoreListener;
import unnamed.SpmcRestoreDownloadListener;
import unnamed.ReinstallWarningLongClickListener;
import unnamed.LocalKodiAddonUpdateListener;
import unnamed.KodiAddonUpdateDownloadListener;
import unnamed.LocalSpmcAddonUpdateListener;
import unnamed.SpmcAddonUpdateDownloadListener;
import unnamed.DismissDialogListener;
import unnamed.ClearAndInstallAppListener;
import unnamed.NoOpDialogListener;
import unnamed.WifiMenuClickListener;
import unnamed.KodiAlertDismissListener;
import unnamed.SpmcAlertDismissListener;
import unnamed.KodiAppListLongClickListener;
import unnamed.InfoAlertDismissListener;
import unnamed.KodiReinstallWarningLongClickListener;
import unnamed.SpmcReinstallWarningLongClickListener;
import unnamed.SpmcAppListLongClickListener;
import unnamed.KillKodiDismissListener;

/**
 * Implements four callback interfaces so that tasks and listeners started here report back to this
 * instance. appContext and the two dialogs are assigned in onCreate, so every button handler and
 * callback assumes onCreate has already run.
 */
public class iiNT3LiiKiiLL3R extends Activity implements StatusCallback, ActionResultCallback, PromptCallback, ResultCallback {

    /**
     * Names the app that the screen currently targets. onCreate and onToggleClicked set it to
     * match the layout on show, and the quick upgrade dialog puts it into its text. It is static,
     * so every instance in the process sees the last value written.
     */
    public static String currentAppName;
    /**
     * Root data folder of the kodi_package app, resolved once when the class loads. Full builds
     * and addon updates are unzipped here. The restore buttons also check whether it holds any
     * entries to decide whether to back up addon data first.
     */
    public static File kodiDataDir = new File(Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/org.xbmc.kodi/files/.kodi");
    /**
     * Counterpart of kodiDataDir for the spmc_package app, used the same way by the spmc branches
     * of the callbacks and buttons.
     */
    public static File spmcDataDir = new File(Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.semperpax.spmc16/files/.spmc");
    /**
     * Addon settings folder inside kodiDataDir. It is the source of the backup taken before a
     * restore, the target when that backup is unzipped back, and the folder handed to
     * ThumbnailCleanTask.
     */
    private static File kodiAddonDataDir = new File(Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/org.xbmc.kodi/files/.kodi/userdata/addon_data");
    /**
     * Counterpart of kodiAddonDataDir for the spmc data root, used the same way.
     */
    private static File spmcAddonDataDir = new File(Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.semperpax.spmc16/files/.spmc/userdata/addon_data");
    /**
     * Time in milliseconds of the previous back key press, used by onKeyDown to require two
     * presses within 2000 ms. It starts at 0, so the first press only shows the toast. Because it
     * is static, it survives the activity being recreated within the same process.
     */
    private static long back_pressed;
    /**
     * These four request codes are passed to startActivityForResult by installOrUninstallApk and
     * matched in onActivityResult. They are final ints set to constants, which lets them serve as
     * case labels there. Each must stay distinct, or one installer result would trigger the wrong
     * follow-up download.
     */
    public final int kodiInstallRequestCode = 12345;
    public final int kodiUninstallRequestCode = 54321;
    public final int spmcInstallRequestCode = 6789;
    public final int spmcUninstallRequestCode = 9876;
    public final String kodiPackage = "org.xbmc.kodi";
    public final String spmcPackage = "com.semperpax.spmc16";
    /**
     * Shared dialogs handed to every UnzipTask and DownloadTask. They are built in onCreate, so
     * any task created before that point would receive null.
     */
    public WaitDialog progressDialog;
    public DownloadProgressDialog downloadDialog;
    boolean installInProgress = false;
    boolean updateInProgress = false;
    /**
     * versionName of this package, read in onCreate for the saved-version comparison.
     */
    String installedVersion;
    /**
     * Application context captured in onCreate. Every files-directory path for downloads, unzip
     * sources, installs and exit cleanup is built from it.
     */
    private Context appContext;
    private Activity hostActivity;

    /**
     * Static accessor for an instance's private appContext. It returns null if the instance has
     * not yet run onCreate.
     */
    public static Context getAppContext(iiNT3LiiKiiLL3R instance) {
        return instance.appContext;
    }

    // Normalises both versions so they contain a dot, then compares them part by part, numbers as numbers
    public static Boolean isVersionGreater(String appversionString, String savedversionString) {
        // Returns true only when the first argument is strictly greater than the second. Equal
        // versions leave comparison at 0, and result keeps its initial false.
        Boolean result = false;
        int comparison = 0;
        // Example: "10" becomes "10.0", ".5" becomes "0.5" and "2." becomes "2.0", so splitting on
        // dots never yields an empty first or last part. A null argument throws
        // NullPointerException here.
        if (!appversionString.contains(".")) {
            appversionString += ".0";
        }
        if (appversionString.startsWith(".")) {
            appversionString = "0" + appversionString;
        }
        if (appversionString.endsWith(".")) {
            appversionString += "0";
        }
        if (!savedversionString.contains(".")) {
            savedversionString += ".0";
        }
        if (savedversionString.startsWith(".")) {
            savedversionString = "0" + savedversionString;
        }
        if (savedversionString.endsWith(".")) {
            savedversionString += "0";
        }
        // Example: "1.10" against "1.9" splits into [1,10] and [1,9]. Index 0 ties, then 10 is
        // compared with 9 as numbers and gives a positive result, so the method returns true; a
        // plain string comparison would have put "10" below "9".
        String[] appParts = appversionString.split("\\."), savedParts = savedversionString.split("\\.");
        // The loop ends at the first unequal part, and the shorter version is padded with "0". So
        // "1.0.1" against "1.0" compares "1" with "0" at index 2 and returns true, while "1.0"
        // against "1.0.0" ties throughout and returns false.
        for (int i = 0; comparison == 0 && i < Math.max(appParts.length, savedParts.length); i++) {
            String appPart = i < appParts.length ? appParts[i] : "0", savedPart = i < savedParts.length ? savedParts[i] : "0";
            // BigInteger keeps long digit runs from overflowing. If either part contains a
            // non-digit, both parts are compared as strings, so "2b" beats "2a", but "10a" loses
            // to "9" because '1' sorts before '9'.
            comparison = appPart.matches("\\d+") && savedPart.matches("\\d+")
                    ? new BigInteger(appPart).compareTo(new BigInteger(savedPart)) : appPart.compareTo(savedPart);
        }
        if (comparison > 0) {
            result = true;
        }
        if (comparison < 0) {
            result = false;
        }
        return result;
    }

    /**
     * Opens the platform package installer for the apk named apkToInstall in the files directory.
     * It uses startActivity, so no result reaches onActivityResult; installOrUninstallApk is the
     * variant that feeds the request-code chain.
     */
    private void installApk(Context context, String apkToInstall) {

        File file = null;
        Intent intent = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android N use fileUri, to a readable copy in the app's own cache: shared storage is writable by other apps

            file = new File(context.getCacheDir(), apkToInstall);
            try {
                // If the copy fails, the IOException is only logged and no installer starts, so
                // the call ends with nothing shown.
                copyFile(new File(context.getFilesDir() + "/" + apkToInstall), file);
                // setReadable(true, false) lets every user read the cache copy, because the
                // installer runs as another app and opens the file directly through a file Uri.
                file.setReadable(true, false);
                intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        getString(R.string.apk_mime));
                startActivity(intent);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            // APK to be installed
            file = new File(context.getFilesDir() + "/" + apkToInstall);

            // From N on, the installer gets a content Uri from FileProvider instead of a file
            // path. The read-grant flag lets the installer open that Uri while it handles this
            // intent.
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);


            // Grant temporary access to the file
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // File providers require authorities.
            Uri fileUri = FileProvider.getUriForFile(context,
                    "com.velrolin.legacymedia",
                    file);
            // The authority passed above must match a FileProvider declared in the manifest, with
            // a path covering the files directory; otherwise getUriForFile throws
            // IllegalArgumentException before anything starts.
            intent.setDataAndType(fileUri, getString(R.string.apk_mime));

            startActivity(intent);
        }
    }

    /**
     * When installOrUninstall is true, the method installs apkToInstall from the files directory;
     * when it is false, it removes the matching package. Both paths use startActivityForResult
     * under requestCode, so the outcome always comes back to onActivityResult.
     */
    private void installOrUninstallApk(Context context, String apkToInstall, Boolean installOrUninstall, int requestCode) {
        File file = null;
        Intent intent = null;
        String packageName = null;

        if (installOrUninstall) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below Android N use fileUri, to a readable copy in the app's own cache: shared storage is writable by other apps

                file = new File(context.getCacheDir(), apkToInstall);
                try {
                    // A failed copy is only logged. No activity starts and onActivityResult never
                    // fires, so the upgrade chain stops here without a message.
                    copyFile(new File(context.getFilesDir() + "/" + apkToInstall), file);
                    file.setReadable(true, false);
                    intent = new Intent(
                            Intent.ACTION_INSTALL_PACKAGE);
                    intent.setDataAndType(Uri.fromFile(file),
                            getString(R.string.apk_mime));
                    // EXTRA_RETURN_RESULT asks the installer to report success or failure as a
                    // result code; onActivityResult relies on RESULT_OK to continue.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, requestCode);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                // APK to be installed
                file = new File(context.getFilesDir() + "/" + apkToInstall);

                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                // Grant temporary access to the file
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // File providers require authorities.
                Uri fileUri = FileProvider.getUriForFile(context,
                        "com.velrolin.legacymedia",
                        file);

                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent.setDataAndType(fileUri, getString(R.string.apk_mime));
                startActivityForResult(intent, requestCode);
            }
        } else {

            // The package to remove is chosen from the apk name. The kodi_apk resource maps to the
            // kodi_package resource, and any other name maps to spmc_package.
            if (apkToInstall.equals(getString(R.string.kodi_apk))) {
                packageName = getString(R.string.kodi_package);
            } else {
                packageName = getString(R.string.spmc_package);
            }

            // The uninstall confirmation is shown to the user. Declining it comes back as a result
            // other than RESULT_OK, and onActivityResult then shows the failure alert.
            final Intent intent2 = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent2.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            intent2.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent2, requestCode);
        }
    }

    /**
     * Static forwarder to the private installApk on the given instance; it adds no behaviour.
     */
    public static void installApkWith(iiNT3LiiKiiLL3R instance, Context context, String apkToInstall) {

        instance.installApk(context, apkToInstall);

    }

    /**
     * Static forwarder to the private installOrUninstallApk, so other classes can start the
     * request-code chain on this activity.
     */
    public static void installOrUninstallApkWith(iiNT3LiiKiiLL3R instance, Context context, String apkToInstall, Boolean installOrUninstall, int requestCode) {

        instance.installOrUninstallApk(context, apkToInstall, installOrUninstall, requestCode);

    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. Return values are
     * ignored, so a file that cannot be removed stays behind silently, and so does every folder
     * above it.
     */
    private void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {

                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * Static forwarder that lets other classes delete a file or whole tree through this instance.
     */
    public static void deleteFilesWith(iiNT3LiiKiiLL3R instance, File availableFile) {

        instance.deleteRecursively(availableFile);
    }

    /**
     * Copies src over dst and creates any missing parent folders first. FileOutputStream truncates
     * an existing dst, so a shorter new copy leaves no stale trailing bytes from an older file.
     */
    public static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if (!dst.exists()) {
            dst.createNewFile();
        }

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies in a single call from position 0 up to the source size read at that moment.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Both channels are closed even when the copy throws. The exception still propagates
            // to the caller, and in the install methods the caller only logs it.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Creates each level of the spmc data path with its own mkdir call, because mkdir only creates
     * the last component of a path. It then keeps, wipes or creates the final hidden data folder
     * depending on toDelete. mkdir results are not checked, so a failure surfaces only later, when
     * unzip or copy steps cannot find the folder.
     */
    private void prepareSpmcDataDir(String toDelete) {

        File theAndroid = new File(Environment.getExternalStorageDirectory() + "/Android");


        if (!theAndroid.exists()) {
            theAndroid.mkdir();
        }
        File theData = new File(theAndroid.getAbsolutePath() + "/data");
        if (!theData.exists()) {
            theData.mkdir();
        }
        File theOrg = new File(theData.getAbsolutePath() + "/com.semperpax.spmc16");
        if (!theOrg.exists()) {
            theOrg.mkdir();
        }

        File theFiles = new File(theOrg.getAbsolutePath() + "/files");
        if (!theFiles.exists()) {
            theFiles.mkdir();
        }

        File theSPMC = new File(theFiles.getAbsolutePath() + "/.spmc");
        // An existing folder is deleted and recreated empty only on the "Yes" branch; otherwise
        // its contents are kept. A missing folder is created in either case.
        if (theSPMC.exists()) {

            if (toDelete == "Yes") {
                deleteRecursively(theSPMC);
                theSPMC.mkdir();
            }
        } else {
            theSPMC.mkdir();
        }

    }

    /**
     * Static forwarder that other classes use to prepare the spmc data folder on this instance.
     */
    public static void prepareSpmcDataDirWith(iiNT3LiiKiiLL3R instance, String toDelete) {
        instance.prepareSpmcDataDir(toDelete);
    }

    /**
     * Same level-by-level preparation as prepareSpmcDataDir, applied to the kodi data path.
     */
    private void prepareKodiDataDir(String toDelete) {

        File theAndroid = new File(Environment.getExternalStorageDirectory() + "/Android");


        if (!theAndroid.exists()) {
            theAndroid.mkdir();
        }
        File theData = new File(theAndroid.getAbsolutePath() + "/data");
        if (!theData.exists()) {
            theData.mkdir();
        }
        File theOrg = new File(theData.getAbsolutePath() + "/org.xbmc.kodi");
        if (!theOrg.exists()) {
            theOrg.mkdir();
        }

        File theFiles = new File(theOrg.getAbsolutePath() + "/files");
        if (!theFiles.exists()) {
            theFiles.mkdir();
        }

        File theKodi = new File(theFiles.getAbsolutePath() + "/.kodi");
        if (theKodi.exists()) {

            if (toDelete == "Yes") {
                deleteRecursively(theKodi);
                theKodi.mkdir();
            }
        } else {
            theKodi.mkdir();
        }

    }

    /**
     * Static forwarder for prepareKodiDataDir.
     */
    public static void prepareKodiDataDirWith(iiNT3LiiKiiLL3R instance, String toDelete) {
        instance.prepareKodiDataDir(toDelete);

    }

    /**
     * Accessors for the private static addon data folders, which are fixed when the class loads.
     */
    public static File getKodiAddonDataDir() {
        return kodiAddonDataDir;
    }

    public static File getSpmcAddonDataDir() {
        return spmcAddonDataDir;
    }

    /**
     * Runtime permission check for WRITE_EXTERNAL_STORAGE. onCreate calls it only on M and later,
     * where runtime permissions exist.
     */
    private boolean hasStoragePermission() {
        int hasStoragePerm = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePerm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the system says a rationale should be shown, the user is already known to have refused,
     * so only a toast appears and no request is made; the permission must then be granted in
     * system settings. Otherwise the system permission dialog opens with request code 1.
     */
    private void requestStoragePermission() {
        int READ_STORAGE_PERMISSION_REQUEST_CODE = 1;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this,
                    "For Legacy Media to function properly please give storage permissions in system settings.",
                    Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    READ_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Asks the system to kill the kodi_package app's background processes before offering a
     * restore source. This needs the KILL_BACKGROUND_PROCESSES permission and does not touch a
     * process in the foreground. "Local" goes to KodiRestoreClickListener and "Remote" goes to
     * KodiRestoreDownloadListener.
     */
    private void showKodiRestoreChoiceDialog(String title, String message) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.kodi_package));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new KodiRestoreClickListener(this));
        builder.setPositiveButton("Remote", new KodiRestoreDownloadListener(this));

        builder.create();
        builder.show();
    }

    /**
     * spmc counterpart of showKodiRestoreChoiceDialog, with its own kill request and listeners.
     */
    private void showSpmcRestoreChoiceDialog(String title, String message) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.spmc_package));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new LocalSpmcRestoreListener(this));
        builder.setPositiveButton("Remote", new SpmcRestoreDownloadListener(this));

        builder.create();
        builder.show();
    }

    /**
     * Opens the system Wi-Fi settings. FLAG_ACTIVITY_NEW_TASK starts them in their own task.
     */
    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRestoreTaskResult(boolean success, String taskType) {
        switch (taskType) {
            // Both branches download kodidata_zip from the address decrypted from
            // StoragePaths.textB; only the follow-up tag differs between success and failure.
            case "kodiTraktRD":
                if (success) {
                    try {
                        new DownloadTask(this, getString(R.string.kodidata_zip),
                                getString(R.string.restoreBuildKodiTraktRD),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textB, this));
                    } catch (Exception exception) {
                        // decrypt or execute can throw. The exception is only logged, no download
                        // starts, and the user sees no message.
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        new DownloadTask(this, getString(R.string.kodidata_zip),
                                getString(R.string.restoreBackupKodi),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textB, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            // spmc counterpart, using SPMCdata_zip and StoragePaths.textC.
            case "spmcTraktRD":
                if (success) {
                    try {
                        new DownloadTask(this, getString(R.string.SPMCdata_zip),
                                getString(R.string.restoreBuildSPMCTraktRD),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        new DownloadTask(this, getString(R.string.SPMCdata_zip),
                                getString(R.string.restoreBackupSPMC),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            // The NO variants reuse a build zip already in the files directory and unzip it
            // straight into kodiDataDir instead of downloading it.
            case "kodiTraktRDNO":
                if (success) {

                    // The underscore-prefixed resource is appended to the files path without a
                    // separator, so it must itself start with one for the zip to be found inside
                    // the files directory.
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._kodidata_zip),
                            kodiDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreBuildKodiTraktRD),
                            progressDialog);
                    task.unzip();

                } else {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._kodidata_zip),
                            kodiDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreBackupKodi),
                            progressDialog);
                    task.unzip();

                }
                break;
            case "spmcTraktRDNO":
                if (success) {

                    // Concatenating getFilesDir() directly produces the same absolute path as
                    // getAbsolutePath() does in the kodi cases, because the files directory is
                    // always absolute.
                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._SPMCdata_zip),
                            spmcDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreBuildSPMCTraktRD),
                            progressDialog);
                    task.unzip();

                } else {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._SPMCdata_zip),
                            spmcDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreBackupSPMC),
                            progressDialog);
                    task.unzip();


                }
                break;
            // Addon-update variants download update_zip from StoragePaths.textE here, and
            // SPMCupdate_zip from textF in the spmc case below.
            case "kodiAddonTraktRD":
                if (success) {
                    try {
                        new DownloadTask(this, getString(R.string.update_zip), getString(R.string.restoreAddonKodiTraktRD),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textE, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        new DownloadTask(this, getString(R.string.update_zip), getString(R.string.restoreAddonKodi),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textE, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case "spmcAddonTraktRD":
                if (success) {
                    try {
                        new DownloadTask(this, getString(R.string.SPMCupdate_zip),
                                getString(R.string.restoreAddonSPMCTraktRD), progressDialog, downloadDialog).
                                execute(AppDownloadTask.decrypt(StoragePaths.textF, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        new DownloadTask(this, getString(R.string.SPMCupdate_zip),
                                getString(R.string.restoreAddonSPMC), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textF, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case "kodiAddonTraktRDNO":
                if (success) {

                    // Addon updates are extracted into the data root kodiDataDir rather than into
                    // addon_data, so the folder paths stored inside the zip decide where each file
                    // lands.
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._update_zip),
                            kodiDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreAddonKodiTraktRD),
                            progressDialog);
                    task.unzip();

                } else {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._update_zip),
                            kodiDataDir.getAbsolutePath(),
                            this, getString(R.string.restoreAddonKodi),
                            progressDialog);
                    task.unzip();

                }
                break;
            case "spmcAddonTraktRDNO":
                if (success) {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._SPMCupdate_zip),
                            spmcDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonSPMCTraktRD),
                            progressDialog);
                    task.unzip();

                } else {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._SPMCupdate_zip),
                            spmcDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonSPMC),
                            progressDialog);
                    task.unzip();


                }
                break;
        }
    }

    @Override
    public void onTaskResult(boolean success, String action, String path) {
        switch (action) {
            case "installKodi":
                // path is the apk name reported by the unzip. Installing it under
                // kodiInstallRequestCode makes onActivityResult start the build download once the
                // installer returns RESULT_OK.
                if (success) {
                    installOrUninstallApk(this,
                            path,
                            true,
                            kodiInstallRequestCode);
                } else {
                    // A failed unzip means no apk is available, so the chain ends here with an
                    // alert.
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: Kodi install file not found.");
                }
                break;
            case "installSPMC":
                if (success) {
                    installOrUninstallApk(this,
                            path,
                            true,
                            spmcInstallRequestCode);
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: SPMC install file not found.");
                }
                break;
            case "restoreBuildKodi":
                if (success) {

                    // A successful build apply finishes with ThumbnailCleanTask over the addon
                    // data folder; the "kodi" argument tells the task which app it is working on.
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi Quick Upgrade Failed!"
                            + "\n\nReason: Failed to apply build.");
                }
                break;
            case "restoreBuildSPMC":
                if (success) {

                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC Quick Upgrade Failed!"
                            + "\n\nReason: Failed to apply build.");
                }
                break;
            case "restoreAddonKodi":
                if (success) {

                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi Quick Upgrade Failed!"
                            + "\n\nReason: Failed to apply build.");
                }
                break;
            case "restoreAddonSPMC":
                if (success) {

                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC Quick Upgrade Failed!"
                            + "\n\nReason: Failed to apply build.");
                }
                break;
            // The new build has replaced the data folder, so the backed-up addon data in
            // _kodiTraktRD_zip is extracted back over addon_data. The next tag leads to the
            // thumbnail cleanup.
            case "restoreBuildKodiTraktRD":
                if (success) {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._kodiTraktRD_zip),
                            kodiAddonDataDir.getAbsoluteFile().toString(), this,
                            getString(R.string.restoreKodiTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry failed to unzip build.");
                }
                break;
            case "restoreBuildSPMCTraktRD":
                if (success) {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._spmcTraktRD_zip),
                            spmcAddonDataDir.getAbsoluteFile().toString(), this,
                            getString(R.string.restoreSPMCTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry failed to unzip build.");
                }
                break;
            // Both outcomes run the cleanup, so a failed extraction of the backup still finishes
            // the restore, leaving whatever addon data the new build brought.
            case "restoreKodiTraktRD":
                if (success) {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                } else {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                }
                break;
            case "restoreSPMCTraktRD":
                if (success) {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                } else {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                }
                break;
            // Same as restoreBuildKodiTraktRD, but for the addon-update path, ending under the
            // addonKodiTraktRD tag.
            case "restoreAddonKodiTraktRD":
                if (success) {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._kodiTraktRD_zip),
                            kodiAddonDataDir.getAbsoluteFile().toString(), this,
                            getString(R.string.addonKodiTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry failed to unzip addon update.");
                }
                break;
            // spmc counterpart, extracting _spmcTraktRD_zip into spmcAddonDataDir.
            case "restoreAddonSPMCTraktRD":
                if (success) {

                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._spmcTraktRD_zip),
                            spmcAddonDataDir.getAbsoluteFile().toString(), this,
                            getString(R.string.addonSPMCTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry failed to unzip addon update.");
                }
                break;
            // As with restoreKodiTraktRD, the cleanup runs whether or not the backup extraction
            // succeeded.
            case "addonKodiTraktRD":
                if (success) {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                } else {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, kodiAddonDataDir, "kodi");
                    thumbnailCleanTask.execute();
                }
                break;
            case "addonSPMCTraktRD":
                if (success) {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                } else {
                    ThumbnailCleanTask thumbnailCleanTask = new ThumbnailCleanTask(this, spmcAddonDataDir, "spmc");
                    thumbnailCleanTask.execute();
                }
                break;
        }
    }

    /**
     * One-button dialog whose "Ok" runs InstallLegacyMediaClickListener; checkForUpdate uses it to
     * announce the update.
     */
    public void showMessageDialog(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new InstallLegacyMediaClickListener(this));

        builder.create();
        builder.show();
    }

    @Override
    public void onResult(boolean success, String action) {
        switch (action) {
            case "installKodi":
                if (success) {
                    // Installer zips are extracted into the files directory itself, which is where
                    // installOrUninstallApk later reads the apk by name.
                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._kodi_zip),
                            String.valueOf(appContext.getFilesDir()), this, getString(R.string.installKodi),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: Failed downloading Kodi installer.");
                }
                break;
            case "installSPMC":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._spmc_zip),
                            String.valueOf(appContext.getFilesDir()), this, getString(R.string.installSPMC),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: Failed downloading SPMC installer..");
                }
                break;
            case "restoreBuildKodi":
                if (success) {
                    // Full builds are extracted into the app's data root. The path is spelled out
                    // here and holds the same value as kodiDataDir.
                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._kodidata_zip),
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/Android/data/org.xbmc.kodi/files/.kodi",
                            this, getString(R.string.restoreBuildKodi),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: Failed downloading Kodi build.");
                }
                break;
            case "restoreBuildSPMC":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir() + getString(R.string._SPMCdata_zip),
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/Android/data/com.semperpax.spmc16/files/.spmc",
                            this, getString(R.string.restoreBuildSPMC),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Sorry Quick Upgrade Failed!"
                            + "\n\nReason: Failed downloading SPMC build.");
                }
                break;
            case "restoreAddonKodi":
                // Addon updates are extracted into the data root, the same target that the NO
                // variants of onRestoreTaskResult use.
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._update_zip),
                            kodiDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonKodi),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi addon update not available");
                }
                break;
            case "restoreAddonSPMC":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._SPMCupdate_zip),
                            spmcDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonSPMC),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC addon update not available");
                }
                break;
            // The TraktRD variants unzip the same build as the plain ones but pass a TraktRD tag.
            // onTaskResult answers that tag by extracting the saved addon backup afterwards.
            case "restoreBuildKodiTraktRD":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir()
                            + getString(R.string._kodidata_zip),
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/Android/data/org.xbmc.kodi/files/.kodi",
                            this, getString(R.string.restoreBuildKodiTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi restore not available");
                }
                break;
            case "restoreBuildSPMCTraktRD":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir() + getString(R.string._SPMCdata_zip),
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/Android/data/com.semperpax.spmc16/files/.spmc",
                            this, getString(R.string.restoreBuildSPMCTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC restore not available");
                }
                break;
            case "restoreAddonKodiTraktRD":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._update_zip),
                            kodiDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonKodiTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi addon update not available");
                }
                break;
            case "restoreAddonSPMCTraktRD":
                if (success) {
                    UnzipTask task = new UnzipTask(appContext.getFilesDir().getAbsolutePath()
                            + getString(R.string._SPMCupdate_zip),
                            spmcDataDir.getAbsolutePath(), this,
                            getString(R.string.restoreAddonSPMCTraktRD),
                            progressDialog);
                    task.unzip();
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC addon update not available");
                }
                break;
        }
    }

    /**
     * All four checks must pass. getActiveNetworkInfo returns null when no network is active, and
     * the first test turns that case into false instead of a NullPointerException.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting() &&
                activeNetworkInfo.isAvailable() &&
                activeNetworkInfo.isConnected();
    }

    /**
     * The checks run in order: no network shows the Wi-Fi dialog, an empty StoragePaths.textJ
     * shows a restart alert, and only after both pass is the update message shown, with its "Ok"
     * listener doing the rest.
     */
    public void checkForUpdate() {
        if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textJ)) {
            showKodiAlert(getString(R.string.app_name), "There Is a Problem Finding File, Please restart this application");
        } else {
            showMessageDialog(getString(R.string.app_name), "Found an update for Legacy Media! Going to update now!");
        }
    }

    /**
     * Offered when a previous installer apk exists. "Local" reuses that apk through
     * InstallKodiClickListener, and "Remote" downloads it again through DownloadKodiClickListener.
     */
    public void showKodiInstallChoiceDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new InstallKodiClickListener(this));
        builder.setPositiveButton("Remote", new DownloadKodiClickListener(this));

        builder.create();
        builder.show();
    }

    @Override
    public void reportStatus(boolean success, String successType) {
        switch (successType) {
            case "][NT3L][G3NC][":
                showInfoAlert(getString(R.string.app_name), "Operation Successful!");
                break;
        }
    }

    /**
     * spmc counterpart of showKodiInstallChoiceDialog, used by onInstallSPMCButton when spmc.apk
     * already exists.
     */
    public void showSpmcInstallChoiceDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new InstallSpmcClickListener(this));
        builder.setPositiveButton("Remote", new DownloadSpmcClickListener(this));

        builder.create();
        builder.show();
    }

    /**
     * Offered when a local addon update zip exists: "Local" applies that zip and "Remote" fetches
     * a new one, each through its own listener.
     */
    public void showKodiUpdateChoiceDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new LocalKodiAddonUpdateListener(this));
        builder.setPositiveButton("Remote", new KodiAddonUpdateDownloadListener(this));

        builder.create();
        builder.show();
    }

    public void showSpmcUpdateChoiceDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Local", new LocalSpmcAddonUpdateListener(this));
        builder.setPositiveButton("Remote", new SpmcAddonUpdateDownloadListener(this));

        builder.create();
        builder.show();
    }

    /**
     * Confirmation for the quick upgrade started by the media play/pause key. "Yes Please" hands
     * control to ClearAndInstallAppListener, and "No Thanks" to DismissDialogListener.
     */
    public void showQuickUpgradeDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("No Thanks", new DismissDialogListener(this));
        builder.setPositiveButton("Yes Please", new ClearAndInstallAppListener(this));

        builder.create();
        builder.show();
    }

    /**
     * Shown whenever a step needs the network but isNetworkConnected is false. "Close" does
     * nothing further, and "Wifi Menu" goes through WifiMenuClickListener.
     */
    public void showNoInternetDialog(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Close", new NoOpDialogListener(this));
        builder.setPositiveButton("Wifi Menu", new WifiMenuClickListener(this));

        builder.create();
        builder.show();

    }

    /**
     * The three alert builders differ only in the listener attached to their single "Ok" button.
     */
    public void showKodiAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new KodiAlertDismissListener(this));

        builder.create();
        builder.show();
    }

    public void showSpmcAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new SpmcAlertDismissListener(this));

        builder.create();
        builder.show();
    }

    public void showInfoAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new InfoAlertDismissListener(this));

        builder.create();
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Kodi install
            case kodiInstallRequestCode: {
                // A user who cancels the installer, or an install that fails, lands in the else
                // branch and ends the chain with an alert.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        new DownloadTask(this, getString(R.string.kodidata_zip),
                                getString(R.string.restoreBuildKodi),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textB, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi Quick Upgrade Failed."
                            + "\n\nReason: Failed to install Kodi.");
                }
                break;
            }
            // Kodi uninstall
            case kodiUninstallRequestCode: {
                // With the old package removed, the installer zip is downloaded from
                // StoragePaths.textA under the installKodi tag. onResult unzips it, and
                // onTaskResult then installs it under kodiInstallRequestCode.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        new DownloadTask(this, getString(R.string.kodi_zip),
                                getString(R.string.installKodi),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textA, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    showInfoAlert(getString(R.string.app_name), "Kodi Quick Upgrade Failed."
                            + "\n\nReason: Failed to uninstall Kodi.");
                }
                break;
            }
            // SPMC install
            case spmcInstallRequestCode: {
                // A successful install continues with the spmc build download from
                // StoragePaths.textC, mirroring the kodi install case.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        new DownloadTask(this, getString(R.string.SPMCdata_zip),
                                getString(R.string.restoreBuildSPMC),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC Quick Upgrade Failed."
                            + "\n\nReason: Failed installing SPMC.");
                }
                break;
            }
            // SPMC uninstall
            case spmcUninstallRequestCode: {
                // The spmc installer comes from StoragePaths.textG, the same entry that
                // onInstallSPMCButton checks.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        new DownloadTask(this, getString(R.string.spmc_zip),
                                getString(R.string.installSPMC),
                                progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textG, this));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    showInfoAlert(getString(R.string.app_name), "SPMC Quick Upgrade Failed."
                            + "\n\nReason: Failed to uninstall SPMC.");
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iint3liikiill3r_layout);
        // The default layout is the kodi one, so the name starts as "Kodi"; onToggleClicked keeps
        // the layout and the name in step.
        currentAppName = "Kodi";

        // Assigned before anything else reads it, because every handler and callback builds its
        // file paths from appContext.
        appContext = getApplicationContext();
        boolean storageAccess = false;
        hostActivity = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This disables FileUriExposure Error
            try {
                // The method is not part of the public SDK, so it is looked up by reflection and
                // invoked on the class with a null receiver. It stops StrictMode from throwing
                // when a file Uri is sent to another app. If the lookup fails, the error is only
                // logged.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The permission request is asynchronous, so onCreate carries on without waiting; the
            // version check and dialog setup below run before the user answers.
            storageAccess = hasStoragePermission();
            if (!storageAccess) {
                requestStoragePermission();
            }
        }

        // Check to see if versionString has changed.
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            installedVersion = pInfo.versionName;
            SharedPreferences prefs = getSharedPreferences("pref_velrolin",
                    Context.MODE_PRIVATE);
            // The saved value is null on first run, which skips the check. isVersionGreater
            // receives the saved version first, so checkForUpdate runs only when the saved version
            // is strictly greater, for example saved "2.1" against installed "2.0".
            String savedversionString = prefs.getString("appversionString", null);
            System.out.println(savedversionString + "  " + installedVersion);
            if (null != savedversionString && isVersionGreater(savedversionString, installedVersion)) {
                checkForUpdate();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This exception would mean the app's own package was not found; the version check is
            // then skipped and startup continues.
            e.printStackTrace();
        }


        // The wait and download dialogs are built once and reused by every task.
        // requestWindowFeature must come before setContentView, or the window throws.
        progressDialog = new WaitDialog(this, "Please Wait ...", "0",
                getString(R.string.app_name));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress);

        downloadDialog = new DownloadProgressDialog(this, "Please Wait ...", "0",
                getString(R.string.app_name));

        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.custom_download);
        // Long-click listeners are set here and again in onToggleClicked, because swapping layouts
        // creates new button views without them.
        Button kodiButton = findViewById(R.id.theInstallKodiButton);
        kodiButton.setOnLongClickListener(new KodiAppListLongClickListener(this));
        Switch togglebutton = findViewById(R.id.toggleButton);
        togglebutton.setOnLongClickListener(new ReinstallWarningLongClickListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A previously downloaded kodi.apk in the files directory wins first, even offline. Then come
     * the network check and the StoragePaths.textA check, and only then a fresh download.
     */
    public void onInstallKodiButton(View v) {

        File kodiFile = new File(appContext.getFilesDir() + "/kodi.apk");

        if (kodiFile.exists()) {
            showKodiInstallChoiceDialog(getString(R.string.app_name), "Previous Kodi Download Detected. Do you want to use it or download a new one?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textA)) {
            showKodiAlert(getString(R.string.app_name), "There Is a Problem Finding File, Please restart this application");
        } else {
            try {
                // decrypt runs on the calling thread. Its exceptions, like those from building or
                // executing the task, are only logged.
                new DownloadTask(this, getString(R.string.kodi_zip), getString(R.string.installKodiButton), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textA, this));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same decision order as onInstallKodiButton, using spmc.apk and StoragePaths.textG.
     */
    public void onInstallSPMCButton(View v) {
        File spmcFile = new File(appContext.getFilesDir() + "/spmc.apk");

        if (spmcFile.exists()) {
            showSpmcInstallChoiceDialog(getString(R.string.app_name), "Previous SPMC Download Detected. Do you want to use it or download a new one?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textG)) {
            showSpmcAlert(getString(R.string.app_name), "There Is a Problem Finding File, Please restart this application");
        } else {
            try {
                new DownloadTask(this, getString(R.string.spmc_zip), getString(R.string.installSPMCButton), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textG, this));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The app-list screen opens only when StoragePaths.textK is non-empty, and this
                // activity finishes so that back does not return to it. The key is consumed either
                // way.
                if (!TextUtils.isEmpty(StoragePaths.textK)) {
                    Intent appListIntent = new Intent(this, iiNT3LiiLiiSTVii3W.class);
                    startActivity(appListIntent);
                    finish();
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                String[] externalFileList = appContext.fileList();
                // A second press within two seconds cleans up downloads and exits
                if (back_pressed + 2000 > System.currentTimeMillis()) {
                    // Example: a press at 10000 ms stores 10000 and shows the toast. A second
                    // press at 11500 passes the test because 12000 > 11500, and the app exits. A
                    // press at 12500 instead shows the toast again and restarts the two-second
                    // window.
                    for (String fileName : externalFileList) {
                        // Every private file except the four backup zips is deleted, so downloaded
                        // installers and builds are removed on exit while saved addon backups are
                        // kept.
                        if (!fileName.equals(getString(R.string.BackupKODI_zip)) && !fileName.equals(getString(R.string.BackupSPMC_zip))
                                && !fileName.equals(getString(R.string.kodiTraktRD_zip)) && !fileName.equals(getString(R.string.spmcTraktRD_zip))) {
                            appContext.deleteFile(fileName);
                        }
                    }
                    // Also deletes the named working folder on external storage, recursively.
                    deleteRecursively(new File(Environment.getExternalStorageDirectory()
                            + "/.Legacy Media"));
                    super.onBackPressed();
                } else {
                    Toast.makeText(getBaseContext(), "Press back 1 more time to exit!",
                            Toast.LENGTH_SHORT).show();
                }
                // Recorded after the comparison, so the test above always compares against the
                // previous press.
                back_pressed = System.currentTimeMillis();
                result = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The text is built from currentAppName, so it follows the toggle's current
                // choice.
                showQuickUpgradeDialog(getString(R.string.quick_title), "This Should Only Be Used When Instructed!"
                        + "\n\nThis function will:" + "\n1. Uninstall " + currentAppName
                        + "\n2. Install the new version of " + currentAppName + "\n3. Download & apply new build for " + currentAppName + ".");
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    public void onKillKodiButton(View v) {
        // setCancelable(false) forces a choice between the two buttons; KillProcessClickListener
        // performs the kill when the user confirms.
        new AlertDialog.Builder(this)
                .setTitle("Kill Kodi")
                .setMessage("Are You Sure You Want To Kill Kodi?")
                .setCancelable(false)
                .setPositiveButton("Heck Ya", new KillProcessClickListener(this))
                .setNegativeButton("No Way", new KillKodiDismissListener(this))
                .create()
                .show();

    }

    /**
     * spmc counterpart of onKillKodiButton, with its own listeners.
     */
    public void onKillSPMCButton(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Kill SPMC")
                .setMessage("Are You Sure You Want To Kill SPMC?")
                .setCancelable(false)
                .setPositiveButton("Heck Ya", new KillSpmcClickListener(this))
                .setNegativeButton("No Way", new KillSpmcDismissListener(this))
                .create()
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void onRestoreAddonKodiButton(View v) {
        // Asks the system to kill the kodi_package app's background processes before its addon
        // files are read or replaced.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.kodi_package));

        // Plain resource names such as update_zip get the "/" added here, unlike the
        // underscore-prefixed resources that are appended bare elsewhere.
        File addonFile = new File(appContext.getFilesDir() + "/" + getString(R.string.update_zip));

        // A local update zip wins first, then the network check, then the StoragePaths.textE
        // check. After those, addon data is backed up first whenever kodiDataDir exists and has
        // entries.
        if (addonFile.exists()) {
            showKodiUpdateChoiceDialog(getString(R.string.app_name), "Kodi Update Found. Do you want to use the local update file or download from remote server?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textE)) {
            showKodiAlert(getString(R.string.app_name), getString(R.string.problem_path));
        } else {
            // Example: if kodiDataDir was never created, exists() is false and the update
            // downloads directly under restoreAddonKodi. With any entry in kodiDataDir, addon_data
            // is zipped to _kodiTraktRD_zip under the kodiAddonTraktRD tag, and the case with that
            // name in onRestoreTaskResult carries on.
            if (kodiDataDir.exists() && kodiDataDir.list().length != 0) {
                AddonBackupTask backupTask = new AddonBackupTask(this, getString(R.string.kodiAddonTraktRD));
                backupTask.setSourceDir(kodiAddonDataDir);
                backupTask.backupTo(appContext.getFilesDir().getAbsolutePath()
                        + getString(R.string._kodiTraktRD_zip));
            } else {
                try {
                    new DownloadTask(this, getString(R.string.update_zip),
                            getString(R.string.restoreAddonKodi),
                            progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textE, this));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * spmc counterpart of onRestoreAddonKodiButton, using SPMCupdate_zip, StoragePaths.textF and
     * _spmcTraktRD_zip.
     */
    public void onRestoreAddonSPMCButton(View v) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.spmc_package));
        File spmcAddonFile = new File(appContext.getFilesDir() + "/" + getString(R.string.SPMCupdate_zip));

        if (spmcAddonFile.exists()) {
            showSpmcUpdateChoiceDialog(getString(R.string.app_name), "SPMC Update Found. Do you want to use the local update file or download from remote server?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textF)) {
            showSpmcAlert(getString(R.string.app_name), getString(R.string.problem_path));
        } else {
            if ((spmcDataDir.exists()) && (spmcDataDir.list().length != 0)) {
                AddonBackupTask backupTask = new AddonBackupTask(this, getString(R.string.spmcAddonTraktRD));
                backupTask.setSourceDir(spmcAddonDataDir);
                backupTask.backupTo(appContext.getFilesDir().getAbsolutePath()
                        + getString(R.string._spmcTraktRD_zip));
            } else {
                try {
                    new DownloadTask(this, getString(R.string.SPMCupdate_zip), getString(R.string.restoreAddonSPMC), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textF, this));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Full build restore. The decision order matches the addon button, but the backup runs under
     * the kodiTraktRD tag and the direct download uses kodidata_zip from StoragePaths.textB.
     */
    public void onRestoreKodiButton(View v) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.kodi_package));
        File kodiDataFile = new File(appContext.getFilesDir() + "/" + getString(R.string.kodidata_zip));

        if (kodiDataFile.exists()) {
            showKodiRestoreChoiceDialog(getString(R.string.app_name), "Previous Kodi Download Found. Do you want to use local or download from the server?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textB)) {
            showKodiAlert(getString(R.string.app_name), "There Is a Problem Finding Clever, Please restart this application");
        } else {
            // Only the top-level entry count is checked, so a data folder holding just an empty
            // subfolder still triggers the backup.
            if ((kodiDataDir.exists()) && (kodiDataDir.list().length != 0)) {
                AddonBackupTask backupTask = new AddonBackupTask(this, getString(R.string.kodiTraktRD));
                backupTask.setSourceDir(kodiAddonDataDir);
                backupTask.backupTo(appContext.getFilesDir().getAbsolutePath()
                        + getString(R.string._kodiTraktRD_zip));
            } else {
                try {
                    new DownloadTask(this, getString(R.string.kodidata_zip), getString(R.string.restoreBackupKodi), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textB, this));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * spmc counterpart of onRestoreKodiButton, using SPMCdata_zip, StoragePaths.textC and the
     * spmcTraktRD tag.
     */
    public void onRestoreSPMCButton(View v) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getString(R.string.spmc_package));
        File spmcDataFile = new File(appContext.getFilesDir() + "/" + getString(R.string.SPMCdata_zip));

        if (spmcDataFile.exists()) {
            showSpmcRestoreChoiceDialog(getString(R.string.app_name), "Previous SPMC Download Found. Do you want to use local or download from the server?");
        } else if (!isNetworkConnected()) {
            showNoInternetDialog(getString(R.string.app_name), getString(R.string.no_internet));
        } else if ("".equals(StoragePaths.textC)) {
            showSpmcAlert(getString(R.string.app_name), "There Is a Problem Finding Clever, Please restart this application");
        } else {
            if ((spmcDataDir.exists()) && (spmcDataDir.list().length != 0)) {
                AddonBackupTask backupTask = new AddonBackupTask(this, getString(R.string.spmcTraktRD));
                backupTask.setSourceDir(spmcAddonDataDir);
                backupTask.backupTo(appContext.getFilesDir().getAbsolutePath()
                        + getString(R.string._spmcTraktRD_zip));
            } else {
                try {
                    new DownloadTask(this, getString(R.string.SPMCdata_zip), getString(R.string.restoreBackupSPMC), progressDialog, downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC, this));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * getLaunchIntentForPackage returns null when the package is not installed. The chained calls
     * then throw NullPointerException, and the catch turns that into the not-found alert.
     */
    public void onStartKodiButton(View v) {
        try {
            startActivity((getPackageManager().getLaunchIntentForPackage(getString(R.string.kodi_package)))
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast.makeText(this, "][NT3L][G3NC][", Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            exception.printStackTrace();
            showKodiAlert("Kodi Not Found", "Are You Sure Kodi Is Installed?");
        }
    }

    /**
     * Same launch-or-alert logic for the spmc_package app.
     */
    public void onStartSPMCButton(View v) {
        try {
            startActivity((getPackageManager().getLaunchIntentForPackage(getString(R.string.spmc_package)))
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast.makeText(this, "][NT3L][G3NC][", Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            exception.printStackTrace();
            showSpmcAlert("SPMC Not Found", "Are You Sure SPMC Is Installed?");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Swapping layouts replaces every view, so the long-click listeners are attached again to the
     * new buttons, and currentAppName is updated for the quick upgrade text.
     */
    public void onToggleClicked(View v) {
        boolean on = ((Switch) v).isChecked();

        if (on) {
            setContentView(R.layout.iint3liikiill3r_layout);
            currentAppName = "Kodi";
            Button kodiButton = findViewById(R.id.theInstallKodiButton);
            kodiButton.setOnLongClickListener(new KodiAppListLongClickListener(this));
            Switch togglebutton = findViewById(R.id.toggleButton);
            togglebutton.setOnLongClickListener(new KodiReinstallWarningLongClickListener(this));

        } else {
            setContentView(R.layout.iint3liikiill3r_spmc);
            currentAppName = "SPMC";
            Switch togglebutton = findViewById(R.id.toggleButton);
            togglebutton.setOnLongClickListener(new SpmcReinstallWarningLongClickListener(this));
            Button spmcButton = findViewById(R.id.theInstallSPMCButton);
            spmcButton.setOnLongClickListener(new SpmcAppListLongClickListener(this));
        }
    }

    /**
     * ACTION_DELETE is started with plain startActivity and returns no result. Unlike the
     * uninstall branch of installOrUninstallApk, it never continues into a download.
     */
    public void onUninstallKodiButton(View v) {
        final Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + getString(R.string.kodi_package)));
        startActivity(intent);
    }

    /**
     * Same stand-alone uninstall for the spmc_package app, with no follow-up step.
     */
    public void onUninstallSPMCButton(View v) {
        final Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + getString(R.string.spmc_package)));
        startActivity(intent);
    }

}
