/*
 * Dismisses the dialog it is clicked in, whatever the button, and does nothing more.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadAlertDismissListener implements DialogInterface.OnClickListener {
	final DownloadTask owner;

	DownloadAlertDismissListener(DownloadTask task) {
		owner = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
