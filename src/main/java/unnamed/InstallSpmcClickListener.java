/*
 * Passes the spmc_apk string to iiNT3LiiKiiLL3R.installApkWith, with the activity as both screen
 * and context; this click starts no download of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that installs the SPMC installer downloaded before.
 */
public class InstallSpmcClickListener implements DialogInterface.OnClickListener {
    final iiNT3LiiKiiLL3R activity;

    public InstallSpmcClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        iiNT3LiiKiiLL3R.installApkWith(activity, activity, activity.getString(R.string.spmc_apk));
    }
}
