/*
 * Robolectric tests for the app list activity, each starting from the cleared state and stub
 * server of AppTestBase. The list opens from the main screen's menu key or install long press only
 * once the config is fetched. Each row shows the feed's version, icon and installed state, checked
 * against the package manager. Icons are fetched once and then cached, an unreadable feed gives an
 * empty list, and tapping a row downloads the apk for the installer.
 */
package com.velrolin.legacymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;
import com.velrolin.legacymedia.ui.iiNT3LiiLiiSTVii3W;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.StoragePaths;

/** The app list. */
public class AppListTest extends AppTestBase {

    /**
     * Builds a fresh list activity and runs the main looper until its listView is set, because it
     * is not set straight after setup; fails after waitFor's limit.
     */
    iiNT3LiiLiiSTVii3W openList() throws Exception {
        iiNT3LiiLiiSTVii3W list = Robolectric.buildActivity(iiNT3LiiLiiSTVii3W.class).setup().get();
        waitFor("the list", () -> list.listView != null);
        return list;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    @Test
    public void menuKeyAndLongPressesOnInstallOpenTheListWhenItsAddressIsSet() throws Exception {
        iiNT3LiiKiiLL3R main = Robolectric.buildActivity(iiNT3LiiKiiLL3R.class).setup().get();
        // Straight after resetApp every StoragePaths address is blank, so neither the menu key nor
        // the long press may start an activity.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        main.findViewById(R.id.theInstallKodiButton).performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the config fills the addresses, the menu key starts the list and finishes the main
        // screen.
        fetchConfig();
        main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertEquals(iiNT3LiiLiiSTVii3W.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        for (int button : new int[] {R.id.theInstallKodiButton, R.id.theInstallSPMCButton}) {
            main = Robolectric.buildActivity(iiNT3LiiKiiLL3R.class).setup().get();
            // The second install button exists only after the toggle swaps screens, so each run
            // builds a fresh activity and toggles only for that button.
            if (button == R.id.theInstallSPMCButton) main.findViewById(R.id.toggleButton).performClick();
            main.findViewById(button).performLongClick();
            assertEquals(iiNT3LiiLiiSTVii3W.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void listShowsEachAppWithVersionIconAndInstalledState() throws Exception {
        fetchConfig();
        installPackage("com.example.sampleplayer", "2.0");
        iiNT3LiiLiiSTVii3W list = openList();
        ListAdapter rows = list.listView.getAdapter();
        // The stub feed gives two rows: the app's own entry first, then the sample player.
        assertEquals(2, rows.getCount());
        View own = rows.getView(0, null, list.listView);
        assertEquals("Legacy Media", text(own, R.id.title));
        assertEquals("1.0", text(own, R.id.appVersion));
        assertEquals("Yes", text(own, R.id.isInstalled));
        View player = rows.getView(1, null, list.listView);
        // The installed 2.0 is older than the feed's 2.1, so the row offers an update.
        assertEquals("Update Available", text(player, R.id.isInstalled));
        ImageView icon = player.findViewById(R.id.appIcon);
        waitFor("the icon", () -> icon.getDrawable() != null);

        // Removing the package and reopening the list shows the not-installed state for the same
        // row.
        shadowOf(list.getPackageManager()).removePackage("com.example.sampleplayer");
        list = openList();
        assertEquals("No", text(list.listView.getAdapter().getView(1, null, list.listView), R.id.isInstalled));

        installPackage("com.example.sampleplayer", "10.0"); // newer than the feed's 2.1
        list = openList();
        assertEquals("Yes", text(list.listView.getAdapter().getView(1, null, list.listView), R.id.isInstalled));
    }

    @Test
    public void iconsComeFromTheCacheAfterTheFirstFetch() throws Exception {
        fetchConfig();
        for (int open = 0; open < 2; open++) {
            iiNT3LiiLiiSTVii3W list = openList();
            ImageView icon = list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.appIcon);
            waitFor("the icon", () -> icon.getDrawable() != null);
        }
        // hits counts server requests per path across both opens, so a single request shows the
        // second open took the icon from the cache.
        assertEquals(1, (int) hits.get("icon.png"));
    }

    @Test
    public void feedThatCannotBeFetchedOrReadGivesAnEmptyList() throws Exception {
        fetchConfig();
        // The server now answers 404 for the feed.
        missing.add("apps.xml");
        assertEquals(0, openList().listView.getAdapter().getCount());
        StoragePaths.textK = BASE + "config.properties"; // a body that is not XML
        assertEquals(0, openList().listView.getAdapter().getCount());
    }

    @Test
    public void tapDownloadsTheAppAndAsksTheInstaller() throws Exception {
        fetchConfig();
        iiNT3LiiLiiSTVii3W list = openList();
        // Position 1 is the sample player's row. Its download is requested as app.apk, but the
        // installer is asked for theAPP.apk, so the saved name differs from the served one.
        list.listView.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getShownDialogs().contains(list.progressDialog));
        assertInstallerAsked(nextStarted(list), "theAPP.apk");
        assertTrue(hits.containsKey("app.apk"));
    }
}
