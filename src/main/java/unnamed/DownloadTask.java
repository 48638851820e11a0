/*
 * Downloads one URL into the app's private files on an AsyncTask worker thread, feeding progress,
 * size, time-left and speed figures to a DownloadProgressDialog, then runs a follow-up chosen by
 * the action string. onPreExecute prepares and shows the dialog and takes the Context as the
 * ResultCallback. doInBackground calls downloadFile, which sets finished. onPostExecute calls
 * onDownloadFinished, which dismisses the dialog and then reports to the callback, resets a
 * media-centre home directory on external storage, or hands the downloaded archive to UnzipTask.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.velrolin.legacymedia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadTask extends AsyncTask {
	Context context;
	WaitDialog waitDialog;
	String fileName;
	String action;
	File filesDir, tempDir;
	public ResultCallback listener = null;
	/**
	 * Home directories that the restoreBackup actions unzip into; resetKodiDir and resetSpmcDir
	 * build the same paths level by level.
	 */
	File kodiDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/org.xbmc.kodi/files/.kodi");
	File spmcDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.semperpax.spmc16/files/.spmc");
	String downloadedSize, totalSize, sizeUnit;
	boolean paused = false;
	boolean cancelled = false;
	//Shows the download status to the user
	private DownloadProgressDialog progressDialog;
	boolean finished = false;

	public DownloadTask(Context context, String fileName, String action, WaitDialog waitDialog, DownloadProgressDialog  progressDialog) {
		this.context = context;
		this.fileName = fileName;
		this.action = action;
		filesDir = context.getFilesDir();
		this.waitDialog = waitDialog;
		this.progressDialog = progressDialog;
		if (!filesDir.exists()) filesDir.mkdir();
		tempDir = context.getDir("temp", Context.MODE_PRIVATE);
		if (!tempDir.exists())  tempDir.mkdir();
	}

	/**
	 * Deletes children before their parent, because File.delete removes a directory only once it
	 * is empty.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}

		fileOrDirectory.delete();
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Ok", new DownloadAlertDismissListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Creates each missing level of Android/data/com.semperpax.spmc16/files/.spmc one at a time
	 * with mkdir. With "Yes", an existing .spmc directory is deleted with all its contents and
	 * recreated empty; any other value keeps the existing contents, so "No" only ensures the path
	 * exists.
	 */
	private static void resetSpmcDir(String onOff) {
		File androidDir = new File(Environment.getExternalStorageDirectory() + "/Android");
		if (!androidDir.exists()) androidDir.mkdir();
		File androidDataDir = new File(androidDir.getAbsolutePath() + "/data");
		if (!androidDataDir.exists()) androidDataDir.mkdir();
		File androidSpmcDir = new File(androidDataDir.getAbsolutePath() + "/com.semperpax.spmc16");
		if (!androidSpmcDir.exists()) androidSpmcDir.mkdir();
		File androidFilesDir = new File(androidSpmcDir.getAbsolutePath() + "/files");
		if (!androidFilesDir.exists()) androidFilesDir.mkdir();
		File homeDir = new File(androidFilesDir.getAbsolutePath() + "/.spmc");
		if (homeDir.exists()) {
			// onOff is compared by reference, so only the interned "Yes" literal passed by callers
			// in this class matches; an equal string built at runtime would not.
			if (onOff == "Yes") {
				deleteRecursive(homeDir);
				homeDir.mkdir();
			}
		} else {
			homeDir.mkdir();
		}
	}

	private static void resetKodiDir(String onOff) {
		File androidDir = new File(Environment.getExternalStorageDirectory() + "/Android");
		if (!androidDir.exists()) androidDir.mkdir();
		File androidDataDir = new File(androidDir.getAbsolutePath() + "/data");
		if (!androidDataDir.exists()) androidDataDir.mkdir();
		File androidKodiDir = new File(androidDataDir.getAbsolutePath() + "/org.xbmc.kodi");
		if (!androidKodiDir.exists()) androidKodiDir.mkdir();
		File androidFilesDir = new File(androidKodiDir.getAbsolutePath() + "/files");
		if (!androidFilesDir.exists()) androidFilesDir.mkdir();
		File homeDir = new File(androidFilesDir.getAbsolutePath() + "/.kodi");
		if (homeDir.exists()) {
			if (onOff == "Yes") {
				deleteRecursive(homeDir);
				homeDir.mkdir();
			}
		} else {
			homeDir.mkdir();
		}
	}

	/**
	 * Runs on the worker thread and uses only fileUrl[0]. Any exception from the URL, the
	 * connection or the file writes is logged and leaves finished false; the return value is
	 * always null.
	 */
	protected String downloadFile(String... fileUrl) {
		try {
			URL url = new URL(fileUrl[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();
			String filesize = String.valueOf(fileLength);
			// The content length is also saved as decimal text in the private file theSize.txt,
			// replacing any earlier value.
			FileOutputStream fsize = context.openFileOutput("theSize.txt", Context.MODE_PRIVATE);
			fsize.write(filesize.getBytes());
			fsize.close();
			progressDialog.setMax(String.valueOf(fileLength));
			// Chooses the display unit from the whole-KB count. 5,242,880 bytes is 5120 KB, which
			// is over 1024, so totalSize is "5" with "MB"; 500,000 bytes gives "488" with "KB".
			// downloadedSize later uses the same unit.
			if (fileLength / 1024 > 1024) {
				totalSize = String.valueOf(fileLength / 1024 / 1024);
				sizeUnit = "MB";
			} else {
				totalSize = String.valueOf(fileLength / 1024);
				sizeUnit = "KB";
			}

			// download the file
			InputStream input = new BufferedInputStream(url.openStream(),8192);
			FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte data[] = new byte[256000];
			long total = 0;
			int count;

			String speedUnit = "Kb/s";
			long timer=0, timeDiff, startTime;
			String prefix, timeLeft;
			startTime = System.currentTimeMillis();
			double bandwidth = 0;
			// bytes read since the speed timer was started
			long k = 0;
			// Each chunk of up to 256000 bytes is counted and reported through publishProgress,
			// and only then written to the output file.
			while ((count = input.read(data)) != -1) {
				prefix = "";
				total += count;
				// A speed window starts whenever timer is 0: the current time is stored and the
				// chunk's count seeds k. Later chunks add to k until at least one whole second has
				// passed.
				if (timer <= 0) {
					timer = System.currentTimeMillis();
					k = count;
				} else {
					long endTime = System.currentTimeMillis();
					k += count;
					if (((endTime - timer) / 1000) >= 1) {
						// k becomes the count per whole elapsed second, with integer division, so
						// 2.5 s counts as 2. It is then scaled: 3,000,000 over 2500 ms gives
						// 1,500,000, shown as "1.50" "Mb/s"; 1500 gives "1.50" "Kb/s"; below 1000
						// it is shown unscaled as "bits". Setting timer back to 0 starts a new
						// window on the next chunk.
						k = k / ((endTime - timer) / 1000);
						if (k >= 1000000) {
							bandwidth = (double) k / 1000000;
							speedUnit = "Mb/s";
							timer = 0;
						} else if (k >= 1000) {
							bandwidth = (double) k / 1000;
							speedUnit = "Kb/s";
							timer = 0;
						} else if (k < 1000) {
							bandwidth = (double) k;
							speedUnit = "bits";
							timer = 0;
						}
					}
				}
				timeDiff = System.currentTimeMillis() - startTime;
				timeLeft = "";
				// Projects the total duration from the fraction done so far. fileLength
				// 10,000,000, total 2,500,000 and 5000 ms elapsed give 20000 ms projected, so
				// (20000 - 5000) / 1000 = 15 seconds are left.
				long timeProjectedTotal = fileLength * timeDiff / total;
				long timeLeftLong = ((timeProjectedTotal - timeDiff) / 1000);
				if (sizeUnit.equals("MB")) {
					downloadedSize = String.valueOf((total / 1024 / 1024));
				} else {
					downloadedSize = String.valueOf(total / 1024);
				}


				long timeLeftHours = 0 , timeLeftMinutes, timeLeftSeconds;

				// Formats the seconds left as HH:MM:SS. Hours are dropped when under an hour, and
				// "0:" stands in for minutes when under a minute: 3725 gives "01:02:05" and 15
				// gives "0:15".
				if (timeLeftLong >= 3600) {
					timeLeftHours = timeLeftLong / 3600;
					prefix = String.format("%02d", timeLeftHours) + ":";
					timeLeftLong = timeLeftLong - (timeLeftHours * 3600);
				}
				if (timeLeftLong >= 60) {
					timeLeftMinutes = (timeLeftLong / 60);
					timeLeft = prefix + String.format("%02d", timeLeftMinutes) + ":";
					timeLeftLong = timeLeftLong - (timeLeftMinutes * 60);
				}  else timeLeft = prefix + "0:";
				timeLeftSeconds = timeLeftLong;
				if (timeLeftSeconds < 60) timeLeft += String.format("%02d", timeLeftSeconds);

				// The eight values, in order: bytes so far, percent, downloaded size, time left,
				// total size, size unit, speed with two decimals, and speed unit. updateProgress
				// maps them by position onto DownloadProgressDialog.update.
				publishProgress(new String[]{String.valueOf(total), String.valueOf((total * 100 / fileLength)),
						downloadedSize, timeLeft, totalSize, sizeUnit, String.format("%.02f", bandwidth), speedUnit});
				output.write(data, 0, count);
			}

			output.flush();
			//close streams
			output.close();
			input.close();
			// Set only after the whole body is written and both streams are closed;
			// onDownloadFinished reads it once the task completes.
			finished = true;

		} catch (Exception e) {
			Log.e("Error: ", String.valueOf(e));
			finished = false;
		}
		return null;
	}

	protected void onDownloadFinished(String fileUrl) {



		// a download that did not finish leaves no usable file
		List<String> fileList= finished ? Arrays.asList(context.fileList()) : Collections.<String>emptyList();
		// Each branch dismisses the dialog before reporting. Because fileList is empty when
		// finished is false, a failed download always takes the else side of the matching branch.
		if (action.equals(context.getString(R.string.quickSupport))) {
			if (fileList.contains(fileName)) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.installKodi))) {
			if (fileList.contains(fileName)) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.installSPMC))) {
			if (fileList.contains(fileName)) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreBuildKodi))) {
			// Build restores wipe and recreate the Kodi home directory before reporting. The addon
			// restores below pass "No", which only ensures the path exists.
			if (fileList.contains(fileName)) {
				resetKodiDir("Yes");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreBuildSPMC))) {
			if (fileList.contains(fileName)) {
				resetSpmcDir("Yes");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreBuildKodiTraktRD))) {
			if (fileList.contains(fileName)) {
				resetKodiDir("Yes");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreBuildSPMCTraktRD))) {
			if (fileList.contains(fileName)) {
				resetSpmcDir("Yes");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreAddonKodiTraktRD))) {
			if (fileList.contains(fileName)) {
				resetKodiDir("No");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreAddonSPMCTraktRD))) {
			if (fileList.contains(fileName)) {
				resetSpmcDir("No");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.installKodiButton))) {
			// Install actions unzip the downloaded archive from getFilesDir into that same
			// directory through UnzipTask and do not call the listener here. On failure they show
			// an alert instead.
			if (fileList.contains(fileName)) {
				final String pathForKodiBuild = filesDir.getAbsolutePath();

				if (progressDialog.isShowing()) progressDialog.dismiss();
				new UnzipTask(context.getFilesDir() + "/" + fileName, pathForKodiBuild, context, context.getString(R.string.installKodiButton), waitDialog).unzip();

			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				showAlert(context.getString(R.string.app_name), "Kodi installation not available");
			}
		} else if (action.equals(context.getString(R.string.installSPMCButton))) {
			if (fileList.contains(fileName)) {
				String pathForSpmcBuild = filesDir.getAbsolutePath();

				if (progressDialog.isShowing()) progressDialog.dismiss();
				new UnzipTask(context.getFilesDir() + "/" + fileName, pathForSpmcBuild, context, context.getString(R.string.installSPMCButton), waitDialog).unzip();
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				showAlert(context.getString(R.string.app_name), "SPMC installation not available");
			}
		} else if (action.equals(context.getString(R.string.installLegacy_Media))) {
			if (fileList.contains(fileName)) {
				String pathForL_MBuild = filesDir.getAbsolutePath();

				if (progressDialog.isShowing()) progressDialog.dismiss();
				new UnzipTask(context.getFilesDir() + "/" + fileName, pathForL_MBuild, context, context.getString(R.string.installLegacy_Media), waitDialog).unzip();
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				showAlert(context.getString(R.string.app_name), "Legacy Media installation not available");
			}
		} else if (action.equals(context.getString(R.string.restoreBackupKodi))) {
			// Backup restores wipe the Kodi home directory first, then unzip the archive straight
			// into it.
			if (fileList.contains(fileName)) {

				resetKodiDir("Yes");
				final String pathForKodiRestoreBuild = kodiDir.getAbsolutePath();
				if (progressDialog.isShowing()) progressDialog.dismiss();
				new UnzipTask(context.getFilesDir() + "/" + fileName, pathForKodiRestoreBuild, context, context.getString(R.string.restoreBackupKodi), waitDialog).unzip();
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				showAlert(context.getString(R.string.app_name), "Kodi restore not available");
			}
		} else if (action.equals(context.getString(R.string.restoreAddonKodi))) {
			if (fileList.contains(fileName)) {
				resetKodiDir("No");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreBackupSPMC))) {
			if (fileList.contains(fileName)) {
				resetSpmcDir("Yes");
				final String pathForSPMCRestoreBuild = spmcDir.getAbsolutePath();
				if (progressDialog.isShowing()) progressDialog.dismiss();
				new UnzipTask(context.getFilesDir() + "/" + fileName, pathForSPMCRestoreBuild, context, context.getString(R.string.restoreBackupSPMC), waitDialog).unzip();
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				// Unlike the Kodi backup branch, a failed SPMC backup restore goes to the listener
				// rather than to an alert.
				listener.onResult(false, action);
			}
		} else if (action.equals(context.getString(R.string.restoreAddonSPMC))) {
			if (fileList.contains(fileName)) {
				resetSpmcDir("No");
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(finished, action);
			} else {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				listener.onResult(false, action);
			}
		} else  {
			// An action that matches no resource string only dismisses the dialog; neither the
			// listener nor an alert is used.
			if (progressDialog.isShowing()) progressDialog.dismiss();
		}
	}

	/**
	 * Runs on the main thread through onProgressUpdate. progress[0] and progress[1] are parsed as
	 * ints for the bar and the percentage. The time-left string lands in the dialog's message
	 * field and the size unit in its label field.
	 */
	protected void updateProgress(String... progress) {
		progressDialog.update(Integer.parseInt(progress[0]),
				Integer.parseInt(progress[1]), progress[2], progress[3], progress[4],
				progress[5],
				progress[6],
				progress[7]);
	}


	@Override
	protected Object doInBackground(Object[] params) {

		// params[0] must be the URL string; any other type throws ClassCastException.
		return downloadFile((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object o) {
		onDownloadFinished((String) o);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(false);
		// A max of 1 keeps the bar's max parseable until downloadFile sets the real content
		// length.
		progressDialog.setMax("1");

		progressDialog.setCancelable(false);
		progressDialog.reset();
		progressDialog.show();
		// The Context given to the constructor must implement ResultCallback, or this cast throws
		// ClassCastException before the download starts.
		listener = (ResultCallback) context;
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		updateProgress((String[]) progress);
	}
}
