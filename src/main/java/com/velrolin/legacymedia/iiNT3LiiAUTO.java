/*
 * Runs a screenless activity that reads a target ("kodi" or "spmc") and an action from two intent
 * extras, then drives a chain of asynchronous steps for that target: download, unzip, uninstall or
 * install a package, back up and restore addon data, and clean thumbnails. Each task is started
 * with an action string and reports back through reportStatus, onResult, onTaskResult or
 * onRestoreTaskResult. Each of those switches on the string to start the next step, so the action
 * names handed to the tasks must equal the case labels. Package install and uninstall come back
 * through onActivityResult by request code, which resumes the chain with the next download. The
 * static directories and the two dialogs created in onCreate are shared by every step.
 */
package com.velrolin.legacymedia;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.StringDecoder;
import unnamed.ThumbnailCleanTask;
import unnamed.StatusCallback;
import unnamed.UnzipTask;
import unnamed.ActionResultCallback;
import unnamed.WaitDialog;
import unnamed.AddonBackupTask;
import unnamed.PromptCallback;
import unnamed.FinishClickListener;
import unnamed.AutoWifiMenuClickListener;
import unnamed.LaunchOnClickListener;
import unnamed.DownloadTask;
import unnamed.ResultCallback;
import unnamed.DownloadProgressDialog;
import unnamed.StoragePaths;
import unnamed.AppDownloadTask;

public class iiNT3LiiAUTO extends Activity implements StatusCallback,
		ActionResultCallback, PromptCallback, ResultCallback {

	// APP VARS
	public final int requestKodiInstall = 12345;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult, so they must stay
	 * distinct. A finished uninstall leads to the installer download, and a finished install leads
	 * to the build download.
	 */
	public final int requestKodiUninstall = 54321;
	public final int requestSpmcInstall = 6789;
	public final int requestSpmcUninstall = 9876;
	public final int requestQuickSupport = 8888;
	private Context appContext;
	public final String kodiPackage = "org.xbmc.kodi";
	public final String spmcPackage = "com.semperpax.spmc16";
	/**
	 * Set only in onCreate, to "kodi" or "spmc", and read by getTarget. It stays null when the
	 * extras are rejected.
	 */
	private String target; // kodi or spmc
	/**
	 * Fixed paths on shared external storage, built once when the class loads. Whether the data
	 * dir holds anything decides if addon data is backed up before a build is applied. The addon
	 * dir is both the backup source and the place the backup is unzipped back into.
	 */
	private static File kodiDataDir = new File(Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/org.xbmc.kodi/files/.kodi");
	private static File kodiAddonDir = new File(Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/org.xbmc.kodi/files/.kodi/userdata/addon_data");
	private static File spmcDataDir = new File(Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.semperpax.spmc16/files/.spmc");
	private static File spmcAddonDir = new File(Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.semperpax.spmc16/files/.spmc/userdata/addon_data");
	private boolean quickSupport = false;
	DownloadProgressDialog downloadDialog;
	WaitDialog waitDialog;

	// APP LIFE CYCLE
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.iint3lii_auto);
		this.appContext = this.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				StrictMode.class.getMethod("disableDeathOnFileUriExposure")
						.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runtime permission is checked only from API 23, since earlier releases grant it at
			// install time. The request is asynchronous, so the work below starts without waiting
			// for the user's answer.
			if (!this.hasStoragePermission())
				this.requestStoragePermission();
		}

		// Both dialogs are built before the extras are read because every task started below takes
		// them as arguments. Moving this block under the dispatch would hand null dialogs to those
		// tasks.
		waitDialog = new WaitDialog(this, "Please Wait ...", "0",
				getString(R.string.app_name));
		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.setContentView(R.layout.custom_progress);

		downloadDialog = new DownloadProgressDialog(this, "Please Wait ...",
				"0", getString(R.string.app_name));
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setContentView(R.layout.custom_download);

		// Without extras, or without either of the two keys produced at runtime by StringDecoder,
		// no work starts and the activity finishes at once.
		if (getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			if (b.containsKey(StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="))
					&& b.containsKey(StringDecoder
							.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="))) {
				String action = getIntent().getExtras().getString(
						StringDecoder
								.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI="));
				String targetString = getIntent().getExtras().getString(
						StringDecoder
								.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI="));

				// Optional flag. A missing key leaves quickSupport false.
				if (b.containsKey(getString(R.string.quickSupport))) {
					quickSupport = getIntent().getExtras().getBoolean(
							getString(R.string.quickSupport));
				}

				// The target is matched by substring, with kodi tested first. A value holding both
				// names takes the kodi branch, and one holding neither finishes the activity.
				if (targetString.contains("kodi")) {
					target = "kodi";
					// The action is mapped to an index and then dispatched. For example,
					// "quickUpgrade" gives 2 and calls quickUpgrade with the raw target string,
					// while an unknown action gives -1 and finishes.
					int selected;
					switch (action) {
					// kodi
					case "updateBuild":
						selected = 1;
						break;
					case "quickUpgrade":
						selected = 2;
						break;
					case "apkBuild":
						selected = 3;
						break;
					case "installBuild":
						selected = 0;
						break;
					default:
						selected = -1;
						break;
					}
					switch (selected) {
					case 0:
						this.onRestoreKodiButton(this);
						break;
					case 1:
						this.onRestoreAddonKodiButton(this);
						break;
					case 2:
						// quickUpgrade and downloadInstaller compare the target with equals, not
						// contains. Only the exact values "kodi" and "spmc" start work there; in
						// downloadInstaller any other value finishes.
						this.quickUpgrade(targetString);
						break;
					case 3:
						this.downloadInstaller(targetString);
						break;

					default:
						this.finish();
						break;
					}

				} else if (targetString.contains("spmc")) {
					target = "spmc";
					// The spmc branch switches on the action string directly but offers the same
					// four actions as the kodi branch.
					switch (action) {
					// spmc
					case "installBuild":
						this.onRestoreSPMCButton(this);
						break;
					case "updateBuild":
						this.onRestoreAddonSPMCButton(this);
						break;
					case "quickUpgrade":
						this.quickUpgrade(targetString);
						break;
					case "apkBuild":
						this.downloadInstaller(targetString);
						break;
					default:
						this.finish();
						break;
					}
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// APP ACTIONS
	private void requestStoragePermission() {
		// The rationale flag is true once the user has declined before. In that case only a toast
		// is shown and no system prompt is raised; otherwise the permission is requested with
		// request code 1.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			Toast.makeText(
					this,
					"For Legacy Media to function properly please give storage permissions in system settings.",
					Toast.LENGTH_LONG).show();
		else
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1);
	}

	private boolean hasStoragePermission() {
		return (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Returns true only when there is an active network that is available, connected or
	 * connecting, and connected. getActiveNetworkInfo returns null when there is no default
	 * network, which yields false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
				&& activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With no network, the wifi prompt is shown and nothing else happens. Otherwise the package's
	 * background processes are stopped so it is not running while its files change. An existing
	 * non-empty data dir has its addon data backed up first; a missing or empty one has the build
	 * downloaded directly under the action restoreBuildKodi.
	 */
	private void onRestoreKodiButton(Context context) {
		if (!isNetworkAvailable()) {
			// Cant connect to the network
			showWifiPrompt(getString(R.string.app_name),
					getString(R.string.no_internet));

		} else {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getString(R.string.kodi_package));
			// list() returns null when the path is not a readable directory, so the null test must
			// come before the length test. The data dir is checked here, but the addon dir is what
			// gets backed up.
			if (kodiDataDir.exists() && kodiDataDir.list() != null && kodiDataDir.list().length != 0) {
				// The backup zip is written into the app's private files dir. The tag passed here
				// is the one onRestoreTaskResult switches on, e.g. "kodiTraktRD", where the build
				// download is then started.
				AddonBackupTask trakt = new AddonBackupTask(
						iiNT3LiiAUTO.this,
						getString(R.string.kodiTraktRD));
				trakt.setSourceDir(kodiAddonDir);
				trakt.backupTo(this.getFilesDir().getAbsolutePath()
						+ getString(R.string._kodiTraktRD_zip));
			} else {
				try {
					// Any exception while building the download argument or starting the task is
					// only printed. The activity then stays open with no task running.
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.kodidata_zip),
							getString(R.string.restoreBuildKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textB,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Same flow as onRestoreKodiButton, but for the addon update. The backup uses a different tag,
	 * and the direct path downloads the update zip under restoreAddonKodi.
	 */
	private void onRestoreAddonKodiButton(Context context) {
		if (!isNetworkAvailable()) {
			// Cant connect to the network
			showWifiPrompt(getString(R.string.app_name),
					getString(R.string.no_internet));

		} else {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getString(R.string.kodi_package));
			if (kodiDataDir.exists() && kodiDataDir.list() != null && kodiDataDir.list().length != 0) {
				AddonBackupTask trakt = new AddonBackupTask(
						iiNT3LiiAUTO.this,
						getString(R.string.kodiAddonTraktRD));
				trakt.setSourceDir(kodiAddonDir);
				trakt.backupTo(this.getFilesDir().getAbsolutePath()
						+ getString(R.string._kodiTraktRD_zip));
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.update_zip),
							getString(R.string.restoreAddonKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textE,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Addon update for the spmc target: back up the spmc addon dir if its data dir has content,
	 * otherwise download the update zip directly.
	 */
	private void onRestoreAddonSPMCButton(Context context) {
		if (!isNetworkAvailable()) {
			// Cant connect to the network
			showWifiPrompt(getString(R.string.app_name),
					getString(R.string.no_internet));

		} else {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getString(R.string.spmc_package));
			if (spmcDataDir.exists() && spmcDataDir.list() != null && spmcDataDir.list().length != 0) {
				AddonBackupTask trakt = new AddonBackupTask(iiNT3LiiAUTO.this,
						getString(R.string.spmcAddonTraktRD));
				trakt.setSourceDir(spmcAddonDir);
				trakt.backupTo(this.getFilesDir().getAbsolutePath()
						+ getString(R.string._spmcTraktRD_zip));
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.SPMCupdate_zip),
							getString(R.string.restoreAddonSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textF,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	


	/**
	 * Unlike the other three restore methods, background processes are stopped before the network
	 * check, so they are stopped even when only the wifi prompt follows.
	 */
	private void onRestoreSPMCButton(Context context) {
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getString(R.string.spmc_package));
		if (!isNetworkAvailable()) {
			// Cant connect to the network
			showWifiPrompt(getString(R.string.app_name),
					getString(R.string.no_internet));

		} else {
			if (spmcDataDir.exists() && spmcDataDir.list() != null && spmcDataDir.list().length != 0) {
				AddonBackupTask trakt = new AddonBackupTask(iiNT3LiiAUTO.this,
						getString(R.string.spmcTraktRD));
				trakt.setSourceDir(spmcAddonDir);
				trakt.backupTo(this.getFilesDir().getAbsolutePath()
						+ getString(R.string._spmcTraktRD_zip));
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.SPMCdata_zip),
							getString(R.string.restoreBuildSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textC,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Static accessor so code holding the activity instance can read the chosen target. It returns
	 * null if onCreate rejected the extras.
	 */
	public static String getTarget(iiNT3LiiAUTO instance) {
		return instance.target;
	}

	/**
	 * Wipes the app's private files and the shared installer folder, then starts a fresh install.
	 * An installed target is uninstalled first, and onActivityResult continues with the download;
	 * if the target is absent, the installer download starts at once.
	 */
	private void quickUpgrade(String targetString) {
		// clean up files
		for (String file : this.fileList()) {
			if (!file.equals(this.getString(R.string.BackupKODI_zip))
					&& !file.equals(this.getString(R.string.BackupSPMC_zip)))
				this.deleteFile(file);
		}
		// clear the shared installer folder
		File dir = new File(
				Environment.getExternalStorageDirectory() + "/.Legacy Media");
		this.deleteRecursive(dir);

		// an installed app is uninstalled first, otherwise its installer is downloaded
		if (targetString.equals("kodi")) {
			// getPackageInfo throws NameNotFoundException when the package is absent, which clears
			// the flag. Otherwise the flag stays true.
			boolean kodiInstalled = true;
			// Check for kodi
			try {
				PackageManager pm = getPackageManager();
				pm.getPackageInfo(kodiPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				kodiInstalled = false;
			}
			if (kodiInstalled) {
				// Kodi is installed, so uninstall it first
				installPackage(this, getString(R.string.kodi_apk), false,
						requestKodiUninstall);
			} else {
				// Download kodi
				try {
					new DownloadTask(iiNT3LiiAUTO.this,
							getString(R.string.kodi_zip),
							getString(R.string.installKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textA,
							iiNT3LiiAUTO.this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (targetString.equals("spmc")) {
			boolean spmcInstalled = true;
			// Check for SPMC
			try {
				PackageManager pm = getPackageManager();
				pm.getPackageInfo(spmcPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				spmcInstalled = false;
			}
			if (spmcInstalled) {
				// SPMC is installed, so uninstall it first
				installPackage(this, getString(R.string.spmc_apk), false,
						requestSpmcUninstall);
			} else {
				// Download SPMC
				try {
					new DownloadTask(iiNT3LiiAUTO.this,
							getString(R.string.spmc_zip),
							getString(R.string.installSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textG,
							iiNT3LiiAUTO.this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Downloads only the installer archive for the exact target "kodi" or "spmc". Its result
	 * reaches onResult under installKodi or installSPMC, which unzips it and then installs it.
	 */
	private void downloadInstaller(String targetString) {
		if (targetString.equals("kodi")) {
			// Download kodi installer
			try {
				new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.kodi_zip),
						getString(R.string.installKodi), waitDialog,
						downloadDialog).execute(AppDownloadTask.decrypt(
						StoragePaths.textA,
						iiNT3LiiAUTO.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (targetString.equals("spmc")) {
			// Download SPMC installer
			try {
				new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.spmc_zip),
						getString(R.string.installSPMC), waitDialog,
						downloadDialog).execute(AppDownloadTask.decrypt(
						StoragePaths.textG,
						iiNT3LiiAUTO.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.finish();
		}

	}

	/**
	 * Children are removed before their parent because File.delete removes only empty directories.
	 * The boolean results are ignored, so a failed delete goes unnoticed and the method continues.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * The quit flag is handed to LaunchOnClickListener, which handles the Ok press. The title and
	 * message are shown as given.
	 */
	private void showOkDialog(boolean quit, String title, String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setMessage(msg);
		b.setNegativeButton("Ok", new LaunchOnClickListener(this, quit));
		b.create();
		b.show();
	}

	/**
	 * Offers Close, which goes to FinishClickListener, and Wifi Menu, which goes to
	 * AutoWifiMenuClickListener.
	 */
	private void showWifiPrompt(String title, String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setMessage(msg);
		b.setNegativeButton("Close", new FinishClickListener(this));
		b.setPositiveButton("Wifi Menu", new AutoWifiMenuClickListener(this));
		b.create();
		b.show();
	}

	/**
	 * With install true, the APK at filesDir/apkName is sent to the system installer. With install
	 * false, apkName only picks which package to uninstall. EXTRA_RETURN_RESULT makes the
	 * installer report a result code, which onActivityResult reads through requestCode.
	 */
	@SuppressWarnings("deprecation")
	private void installPackage(Context context, String apkName,
			Boolean install, int requestCode) {
		if (install) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// apkName is appended after a "/" to the files dir, so it must be a name relative
				// to that directory. onTaskResult passes the path reported by UnzipTask here.
				File apkFile = new File(this.getFilesDir() + "/"
						+ apkName);
				Intent installer = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				installer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				installer.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				// From API 24, a content URI from FileProvider is used and read access is granted
				// through the intent flag. The authority string must match the provider declared
				// for this app.
				Uri apkUri = FileProvider.getUriForFile(this,
						"com.velrolin.legacymedia", apkFile);
				installer.setDataAndType(apkUri,
						this.getString(R.string.apk_mime));
				startActivityForResult(installer, requestCode);
			} else {
				// a readable copy in the app's own cache: shared storage is writable by other apps
				File sharedFile = new File(this.getCacheDir(), apkName);
				try {
					copyFile(new File(this.getFilesDir() + "/"
							+ apkName), sharedFile);
					sharedFile.setReadable(true, false);
					Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					intent.setDataAndType(Uri.fromFile(sharedFile),
							this.getString(R.string.apk_mime));
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					startActivityForResult(intent, requestCode);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			String packageString;
			// Any name other than the kodi APK name selects the spmc package. For example,
			// "quickSupport.apk" with install false would target the spmc package.
			if (apkName.equals(
					this.getString(R.string.kodi_apk))) {
				packageString = getString(R.string.kodi_package);
			} else {
				packageString = getString(R.string.spmc_package);
			}
			Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			intent.setData(Uri.parse("package:" + packageString));
			startActivityForResult(intent, requestCode);
		}

	}

	/**
	 * Creates missing parent directories and the destination file, then copies the whole source
	 * through file channels. The FileOutputStream starts the destination at zero length, so an
	 * older copy is replaced. Both channels are closed in finally even when the transfer throws.
	 */
	private static void copyFile(File source, File dest) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		if (!dest.exists()) {
			dest.createNewFile();
		}
		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			// The whole source is requested from position 0. For example, a 4 MB source asks for 4
			// MB written at the start of dest.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	/**
	 * Static bridge so code given the activity instance can open the wifi settings screen.
	 */
	public static void openWifiSettings(iiNT3LiiAUTO instance) {
		instance.openWifiSettings();
	}

	private void openWifiSettings() {
		Intent i = new Intent("android.settings.WIFI_SETTINGS");
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start as its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	// APP Ui Listeners
	@Override
	public void reportStatus(boolean success, String action) {
		// One literal status action starts a download of "quickSupport.apk" under the action named
		// by R.string.quickSupport. When it comes back to onResult as "quickSupport", the APK is
		// installed.
		switch (action) {
		case "][NT3L][G3NC][":
			try {
				new DownloadTask(iiNT3LiiAUTO.this, "quickSupport.apk",
						getString(R.string.quickSupport), waitDialog,
						downloadDialog).execute(AppDownloadTask.decrypt(
						StoragePaths.textL,
						iiNT3LiiAUTO.this));
			} catch (Exception e) {
				this.showOkDialog(true, getString(R.string.app_name),
						"Operation Successful!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the end of a download for the action it was started with. On success the archive is
	 * unzipped, and the unzip reports to onTaskResult under the given action. On failure a dialog
	 * is shown and the chain stops.
	 */
	@Override
	public void onResult(boolean success, String action) {
		switch (action) {
		case "installKodi":
			if (success) {
				// The zip path is the files dir joined directly to the resource, with no separator
				// added, so the underscore-prefixed resources must supply the leading separator.
				// Installers unzip into the files dir, where installPackage looks for them.
				new UnzipTask(this.getFilesDir() + this.getString(R.string._kodi_zip),
						String.valueOf(this.getFilesDir()), this,
						this.getString(R.string.installKodi), waitDialog).unzip();
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: Failed downloading Kodi installer.");
			}
			break;
		case "installSPMC":
			if (success) {
				new UnzipTask(this.getFilesDir() + this.getString(R.string._spmc_zip),
						String.valueOf(this.getFilesDir()), this,
						this.getString(R.string.installSPMC), waitDialog).unzip();
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: Failed downloading SPMC installer..");
			}
			break;
		// A downloaded build is unzipped straight into the target's data directory on external
		// storage, the same path held by kodiDataDir.
		case "restoreBuildKodi":
			if (success) {
				new UnzipTask(this.getFilesDir() + this.getString(R.string._kodidata_zip),
						Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/org.xbmc.kodi/files/.kodi", this,
						this.getString(R.string.restoreBuildKodi), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: Failed downloading Kodi build.");
			}
			break;
		case "restoreBuildSPMC":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._SPMCdata_zip),
						Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.semperpax.spmc16/files/.spmc", this,
						this.getString(R.string.restoreBuildSPMC), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: Failed downloading SPMC build.");
			}
			break;


		// The TraktRD actions unzip the build the same way but keep the TraktRD tag. onTaskResult
		// can then unzip the saved addon backup over the freshly applied build.
		case "restoreBuildKodiTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._kodidata_zip),
						Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/org.xbmc.kodi/files/.kodi", this,
						this.getString(R.string.restoreBuildKodiTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi restore not available");
			}
			break;
		case "restoreBuildSPMCTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._SPMCdata_zip),
						Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.semperpax.spmc16/files/.spmc", this,
						this.getString(R.string.restoreBuildSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC restore not available");
			}
			break;
		// The addon update zip is unzipped into the data dir, and the restoreAddon…TraktRD tag
		// carries on to onTaskResult.
		case "restoreAddonKodiTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._update_zip),
						kodiDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreAddonKodiTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi addon update not available");
			}
			break;
		case "restoreAddonSPMCTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._SPMCupdate_zip),
						spmcDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreAddonSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC addon update not available");
			}
			break;

		// A successful quick-support download is installed from the files dir. Failure does
		// nothing further.
		case "quickSupport":
			if (success)
				this.installPackage(this, "quickSupport.apk", true,
						requestQuickSupport);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the end of an unzip. Build actions continue with thumbnail cleanup of the addon dir.
	 * Install actions hand the unzipped APK path to installPackage, whose result reaches
	 * onActivityResult. TraktRD actions unzip the saved addon backup and then clean thumbnails.
	 */
	@Override
	public void onTaskResult(boolean success, String action, String path) {
		switch (action) {
		case "restoreBuildKodi":
			if (success) {
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						kodiAddonDir, "kodi").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi Quick Upgrade Failed!"
								+ "\n\nReason: Failed to apply build.");
			}
			break;
		case "restoreBuildSPMC":
			if (success) {
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						spmcAddonDir, "spmc").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC Quick Upgrade Failed!"
								+ "\n\nReason: Failed to apply build.");
			}
			break;
		case "installKodi":
			if (success) {
				// path is the APK location reported by the unzip. installPackage appends it to the
				// files dir, and requestKodiInstall makes onActivityResult download the build
				// next.
				this.installPackage(this, path, true, requestKodiInstall);
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: Kodi install file not found.");
			}
			break;
		// Second stage of a restore with a backup. After the build is in place, the backup zip
		// written by AddonBackupTask is unzipped into addon_data under restoreKodiTraktRD, whose
		// success case below starts thumbnail cleanup.
		case "restoreBuildKodiTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._kodiTraktRD_zip), kodiAddonDir
						.getAbsoluteFile().toString(), this,
						this.getString(R.string.restoreKodiTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Sorry failed to unzip build.");
			}
			break;
		case "restoreBuildSPMCTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._spmcTraktRD_zip), spmcAddonDir
						.getAbsoluteFile().toString(), this,
						this.getString(R.string.restoreSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Sorry failed to unzip build.");
			}
			break;
		// End of the backup restore chain: thumbnail cleanup runs on the kodi addon dir.
		case "restoreKodiTraktRD":
			if (success) {
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						iiNT3LiiAUTO.kodiAddonDir, "kodi").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi data successfully restored!");
			}
			break;
		case "restoreSPMCTraktRD":
			if (success) {
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						iiNT3LiiAUTO.spmcAddonDir, "spmc").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC data successfully restored!");
			}
			break;
		// After an addon update, the saved backup is unzipped back into addon_data under
		// addonKodiTraktRD, and its case below runs thumbnail cleanup.
		case "restoreAddonKodiTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._kodiTraktRD_zip), kodiAddonDir
						.getAbsoluteFile().toString(), this,
						this.getString(R.string.addonKodiTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Sorry failed to unzip addon update.");
			}
			break;
		case "restoreAddonSPMCTraktRD":
			if (success) {
				new UnzipTask(this.getFilesDir()
						+ this.getString(R.string._spmcTraktRD_zip), spmcAddonDir
						.getAbsoluteFile().toString(), this,
						this.getString(R.string.addonSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Sorry failed to unzip addon update.");
			}
			break;
		case "addonKodiTraktRD":
			if (success) { // restored
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						iiNT3LiiAUTO.kodiAddonDir, "kodi").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi addon update successful!");
			}
			break;
		case "addonSPMCTraktRD":
			if (success) { // restored
				new ThumbnailCleanTask(iiNT3LiiAUTO.this,
						iiNT3LiiAUTO.spmcAddonDir, "spmc").execute();
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC addon update successful!");
			}
			break;
		// Same as installKodi, but requestSpmcInstall makes onActivityResult download the spmc
		// build next.
		case "installSPMC":
			if (success) {
				this.installPackage(this, path, true, requestSpmcInstall);
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"Sorry Quick Upgrade Failed!"
								+ "\n\nReason: SPMC install file not found.");
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Handles the end of an addon backup. The tags without the NO suffix download the build or
	 * update zip. The NO tags unzip a zip already in the files dir. Success keeps the TraktRD
	 * action so the backup is restored afterwards; failure uses the plain restore action.
	 */
	@Override
	public void onRestoreTaskResult(boolean success, String action) {
		switch (action) {
		// No download here: the build zip is expected to be in the files dir already and is
		// unzipped straight into the data dir.
		case "kodiTraktRDNO":
			if (success) {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._kodidata_zip),
						kodiDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreBuildKodiTraktRD), waitDialog)
						.unzip();
			} else {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._kodidata_zip),
						kodiDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreBackupKodi), waitDialog)
						.unzip();
			}
			break;
			
			
		// The backup succeeded, so the build is downloaded under restoreBuildKodiTraktRD. onResult
		// then unzips it, and onTaskResult puts the backed-up addon data back.
		case "kodiTraktRD":
			if (success) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.kodidata_zip),
							this.getString(R.string.restoreBuildKodiTraktRD), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textB,
							this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.kodidata_zip),
							this.getString(R.string.restoreBackupKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textB,
							this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		
			
		case "spmcTraktRD":
			if (success) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.SPMCdata_zip), this.getString(R.string.restoreBuildSPMCTraktRD),waitDialog,downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC,
							this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.SPMCdata_zip), this.getString(R.string.restoreBackupSPMC),waitDialog,downloadDialog).execute(AppDownloadTask.decrypt(StoragePaths.textC,
							this));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case "spmcTraktRDNO":
			if (success) {
				new UnzipTask(this.getFilesDir() + this.getString(R.string._SPMCdata_zip),
						spmcDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreBuildSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				new UnzipTask(this.getFilesDir() + this.getString(R.string._SPMCdata_zip),
						spmcDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreBackupSPMC), waitDialog)
						.unzip();
			}
			break;
		// Like kodiTraktRDNO, but the update zip already in the files dir is unzipped into the
		// data dir.
		case "kodiAddonTraktRDNO":
			if (success) {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._update_zip),
						kodiDataDir.getAbsolutePath(), this,
						getString(R.string.restoreAddonKodiTraktRD), waitDialog)
						.unzip();
			} else {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._update_zip),
						kodiDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreAddonKodi), waitDialog)
						.unzip();
			}
			break;
		case "kodiAddonTraktRD":
			if (success) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.update_zip),
							this.getString(R.string.restoreAddonKodiTraktRD), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textE,
							this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.update_zip),
							this.getString(R.string.restoreAddonKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textE,
							this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case "spmcAddonTraktRD":
			if (success) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.SPMCupdate_zip),
							this.getString(R.string.restoreAddonSPMCTraktRD), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textF,
							this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, this.getString(R.string.SPMCupdate_zip),
							this.getString(R.string.restoreAddonSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textF,
							this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case "spmcAddonTraktRDNO":
			if (success) {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._SPMCupdate_zip),
						spmcDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreAddonSPMCTraktRD), waitDialog)
						.unzip();
			} else {
				new UnzipTask(this.getFilesDir().getAbsolutePath()
						+ this.getString(R.string._SPMCupdate_zip),
						spmcDataDir.getAbsolutePath(), this,
						this.getString(R.string.restoreAddonSPMC), waitDialog)
						.unzip();
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Resumes the quick-upgrade chain after a system install or uninstall. For example, after an
	 * uninstall with requestKodiUninstall and RESULT_OK, the installer download starts, and its
	 * install later returns here as requestKodiInstall, which downloads the build. Any other
	 * result code shows a failure dialog and ends the chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// The uninstall finished, so the installer archive is downloaded under installKodi, as
		// quickUpgrade does when the package is absent.
		case requestKodiUninstall:
			if (resultCode == RESULT_OK) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.kodi_zip),
							getString(R.string.installKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textA,
							this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"Kodi Quick Upgrade Failed."
								+ "\n\nReason: Failed to uninstall Kodi.");
			}

			break;
		// The install finished, so the build is downloaded under restoreBuildKodi. onResult then
		// unzips it into the data dir, and onTaskResult runs thumbnail cleanup.
		case requestKodiInstall:
			if (resultCode == RESULT_OK) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this,
							getString(R.string.kodidata_zip),
							getString(R.string.restoreBuildKodi), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textB,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				this.showOkDialog(
						false,
						this.getString(R.string.app_name),
						"Kodi Quick Upgrade Failed."
								+ "\n\nReason: Failed to install Kodi.");
			}
			break;
		case requestSpmcUninstall:
			if (resultCode == RESULT_OK) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this, getString(R.string.spmc_zip),
							this.getString(R.string.installSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textG,
							iiNT3LiiAUTO.this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.showOkDialog(false, getString(R.string.app_name),
						"SPMC Quick Upgrade Failed."
								+ "\n\nReason: Failed to uninstall SPMC.");
			}
			break;
		case requestSpmcInstall:
			if (resultCode == RESULT_OK) {
				try {
					new DownloadTask(iiNT3LiiAUTO.this,
							this.getString(R.string.SPMCdata_zip),
							this.getString(R.string.restoreBuildSPMC), waitDialog,
							downloadDialog).execute(AppDownloadTask.decrypt(
							StoragePaths.textC,
							iiNT3LiiAUTO.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.showOkDialog(
						false,
						getString(R.string.app_name),
						"SPMC Quick Upgrade Failed."
								+ "\n\nReason: Failed installing SPMC.");
			}
			break;

		// Either result code shows the same dialog with quit set to true.
		case requestQuickSupport:
			if (resultCode == RESULT_OK) {
				this.showOkDialog(true, getString(R.string.app_name),
						"Operation Successful!");
			} else {
				this.showOkDialog(true, getString(R.string.app_name),
						"Operation Successful!");
			}
			break;

		default:
			break;
		}
	}

}
