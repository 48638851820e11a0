/*
 * Used where an alert needs only an OK: the click closes that alert and starts nothing, so the
 * activity and any running task stay as they were.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener for dialogs that simply dismiss themselves without performing any other action.
 */
public class InfoAlertDismissListener implements DialogInterface.OnClickListener{
    final iiNT3LiiKiiLL3R activity;

    public InfoAlertDismissListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes whichever dialog sent the click; which button was pressed is ignored.
        dialog.dismiss();
    }
}
