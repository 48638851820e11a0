/*
 * Click handler whose onClick takes no action, for dialog buttons that need a listener but no
 * behaviour; the stored activity is never read in this class.
 */
package unnamed;

import android.content.DialogInterface;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

/**
 * onClick listener for No-op dialogs.
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener{
    /**
     * Kept for the same constructor shape as the other listeners.
     */
    final iiNT3LiiKiiLL3R activity;

    public NoOpDialogListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
