/*
 * Only builds the warning and shows it through showQuickUpgradeDialog on the activity, titled by
 * quick_title. The three listed steps are carried out, if at all, by that dialog's buttons, not
 * here. The Kodi and SPMC variants produce identical text, so only currentAppName tells them
 * apart.
 */
package unnamed;

import android.view.View;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onLongClick listener that shows the quick upgrade warning.
 */
public class SpmcReinstallWarningLongClickListener implements View.OnLongClickListener{
    final iiNT3LiiKiiLL3R activity;

    public SpmcReinstallWarningLongClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v) {
        final String alertTitle = activity.getString(R.string.quick_title);
        // Built on each long press, so it names whatever currentAppName holds at that moment.
        final String alertMessage = "This Should Only Be Used When Instructed!" +
                "\n\nThis function will:" +
                "\n1. Uninstall " + iiNT3LiiKiiLL3R.currentAppName + "" +
                "\n2. Install the new version of " + iiNT3LiiKiiLL3R.currentAppName + "" +
                "\n3. Download & apply new build for " + iiNT3LiiKiiLL3R.currentAppName + ".";
        activity.showQuickUpgradeDialog(alertTitle, alertMessage);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
