package unnamed;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	final DownloadTask owner;

	DismissClickListener2(DownloadTask task) {
		owner = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
