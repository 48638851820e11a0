/*
 * Single-method callback receiving an AppBarLayout and an int.
 */
package unnamed;

import android.support.design.widget.AppBarLayout;

public interface OffsetChangedListener {

    void onOffsetChanged(AppBarLayout appBarLayout, int i);

} // End of Interface.
