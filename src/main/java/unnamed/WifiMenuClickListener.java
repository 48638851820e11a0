/*
 * A dialog button listener that passes every click, whatever the button, to the held activity's
 * openWifiSettings.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener that hands the click on to the activity's openWifiSettings.
 */
public class WifiMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * Final and set once, so every click reaches the same activity instance.
     */
    final iiNT3LiiKiiLL3R activity;

    public WifiMenuClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored; every button wired to this opens the same settings.
        activity.openWifiSettings();
    }
}
