/*
 * The list screen it opens starts an AppListTask on StoragePaths.textK, which ConfigFetchTask can
 * set from the config. The empty check therefore keeps that screen from starting without an
 * address.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;
import com.velrolin.legacymedia.ui.iiNT3LiiLiiSTVii3W;

/**
 * Long click listener that opens the list view activity when its source is set.
 */
public class KodiAppListLongClickListener implements View.OnLongClickListener {
    final iiNT3LiiKiiLL3R activity;

    public KodiAppListLongClickListener(iiNT3LiiKiiLL3R activity) {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v) {
        // A null or empty textK makes the long press do nothing, though it is still
        // consumed.
        if (!TextUtils.isEmpty(StoragePaths.textK)) {
            Intent intent = new Intent(activity,iiNT3LiiLiiSTVii3W.class);
            activity.startActivity(intent);
            // finish() drops this activity, so Back does not return to it.
            activity.finish();
        }
        return true;
    }
}
