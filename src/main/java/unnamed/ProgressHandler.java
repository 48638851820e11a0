/*
 * Redraws a DownloadProgressDialog. Each message copies the dialog's stored progress, size, speed
 * and message fields into its views, on the thread whose looper created the handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final DownloadProgressDialog owner;

	ProgressHandler(DownloadProgressDialog dialog) {
		owner = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		owner.progressBar.setProgress(owner.progress);
		owner.percentageView.setText(String.valueOf(owner.progressValue));
		owner.sizeView.setText(owner.sizeText);
		owner.maxSizeView.setText(owner.maxSizeText);
		owner.messageView.setText(owner.message);
		owner.unitView.setText(owner.label);
		owner.speedLabelView.setText(owner.speedUnit);
		owner.speedView.setText(owner.speedText);
	}
}
