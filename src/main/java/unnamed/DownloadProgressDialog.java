/*
 * Custom progress dialog for one download: callers push values through the setters and update(),
 * and the dialog shows them in its text views and progress bar. Views are looked up only in
 * onCreate, so setters called earlier just store values that onCreate then applies. update()
 * stores fields and posts a message to a ProgressHandler, which copies them into the views.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrolin.legacymedia.R;

public class DownloadProgressDialog extends Dialog {
	String initialMessage, title;
	String maxValue;
	TextView messageView, percentageView, maxSizeView, sizeView, titleView, unitView, speedLabelView, speedView;
	ProgressBar progressBar;
	private Handler handler;
	boolean indeterminate;
	int progress, progressValue;
	String message, sizeText, maxSizeText, label, speedText, speedUnit;

	public DownloadProgressDialog(Context context, String message, String max, String title) {
		super(context);
		initialMessage = message;
		this.maxValue = max;
		this.title = title;
	}

	/**
	 * Posts message 0 only when none is pending, so several update calls before a redraw collapse
	 * into one redraw showing the latest fields. Before onCreate the handler is null and nothing
	 * is posted.
	 */
	private void scheduleUpdate() {
		if (handler != null && !handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}

	public void reset() {
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		if (percentageView != null) {
			percentageView.setText("0");
		}
		if (sizeView != null) {
			sizeView.setText("0");
		}
		if (maxSizeView != null) {
			maxSizeView.setText("0");
		}
		if (unitView != null) {
			unitView.setText("KB");
		}
		if (speedView != null) {
			speedView.setText("0");
		}
		if (speedLabelView != null) {
			speedLabelView.setText("Kb/s");
		}
	}

	/**
	 * Only stores the values and schedules a redraw; the views themselves are written by
	 * ProgressHandler.
	 */
	public void update(int progress, int percentage, String sizeText, String message, String maxSizeText, String label, String speedText, String speedUnit) {
		this.progress = progress;
		progressValue = percentage;
		this.message = message;
		this.sizeText = sizeText;
		this.maxSizeText = maxSizeText;
		this.label = label;
		this.speedText = speedText;
		this.speedUnit = speedUnit;
		scheduleUpdate();
	}

	public void setMessage(String msg) {
		initialMessage = msg;
		if (messageView != null) {
			messageView.setText(msg);
		}
	}

	public void setIndeterminate(boolean value) {
		indeterminate = value;
		if (progressBar != null) {
			progressBar.setIndeterminate(value);
		}
	}

	/**
	 * max must parse as an int, or Integer.parseInt throws NumberFormatException; "1048576" sets
	 * the bar's upper bound to 1048576.
	 */
	public void setMax(String max) {
		maxValue = max;
		if (progressBar != null) {
			progressBar.setMax(Integer.parseInt(max));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageView = findViewById(R.id.TextView_message);
		percentageView = findViewById(R.id.TextView_persentage);
		sizeView = findViewById(R.id.TextView_size);
		maxSizeView = findViewById(R.id.TextView_maxSize);
		titleView = findViewById(R.id.TextView_title);
		progressBar = findViewById(R.id.theProgressBar);
		unitView = findViewById(R.id.TextView_theLabel);
		speedLabelView = findViewById(R.id.theSpeedLabel);
		speedView = findViewById(R.id.theSpeed);

		messageView.setText(initialMessage);
		titleView.setText(title);
		// maxValue from the constructor or setMax is parsed here too, so it must be a decimal
		// integer string by the time the dialog is first shown.
		progressBar.setMax(Integer.parseInt(maxValue));
		progressBar.setIndeterminate(indeterminate);
		progressBar.setVisibility(View.VISIBLE);
		percentageView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		// Created after every view is found, so the handler's redraw never meets an unassigned
		// view. Updates before this point are stored but not drawn until the next update call.
		handler = new ProgressHandler(this);
	}
}
