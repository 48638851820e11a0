/*
 * Robolectric tests that drive the launcher activity iiNT3LiiMAiiN and the disclaimer activity
 * iiNT3LiiPASSWD through their dialogs and check which activity is started next, with which
 * extras, and whether the current one finishes. The launcher tests also check static state left in
 * ConfigFetchTask and StoragePaths, and saved preferences. The disclaimer tests seed or read the
 * "pref_sampledev" preferences to tell a first run from a later one. Helpers such as nextStarted,
 * press, dialogWith and the fetch bookkeeping (missing, hits) come from AppTestBase.
 */
package com.velrolin.legacymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;
import com.velrolin.legacymedia.ui.iiNT3LiiMAiiN;
import com.velrolin.legacymedia.ui.iiNT3LiiPASSWD;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ConfigFetchTask;
import unnamed.StoragePaths;

/** The launcher and the disclaimer. */
public class StartTest extends AppTestBase {
    /**
     * Builds the disclaimer activity through its full lifecycle with a plain intent, so any dialog
     * it opens in onCreate or onResume already exists when the test looks for it.
     */
    iiNT3LiiPASSWD disclaimer() {
        return Robolectric.buildActivity(iiNT3LiiPASSWD.class).setup().get();
    }

    @Test
    public void launcherFetchesConfigAndOpensDisclaimerWithAutomationExtras() throws Exception {
        // The action and target extras are set here so the test can check that the launcher copies
        // them unchanged onto the intent it starts.
        Intent start = new Intent(app, iiNT3LiiMAiiN.class).putExtra(ACTION_KEY, "installBuild").putExtra(TARGET_KEY, "spmc");
        iiNT3LiiMAiiN launcher = Robolectric.buildActivity(iiNT3LiiMAiiN.class, start).setup().get();

        Intent next = nextStarted(launcher);
        assertEquals(iiNT3LiiPASSWD.class.getName(), next.getComponent().getClassName());
        assertEquals("installBuild", next.getStringExtra(ACTION_KEY));
        assertEquals("spmc", next.getStringExtra(TARGET_KEY));
        assertTrue(launcher.isFinishing());
        // The fetched config fills the static StoragePaths fields, so both paths are asserted
        // against the test server's BASE.
        assertEquals(BASE + "kodi.zip", StoragePaths.textA);
        assertEquals(BASE + "apps.xml", StoragePaths.textK);
        // The version string is read from the "pref_velrolin" preferences, which shows the fetched
        // config was also saved there.
        assertEquals("1.0", app.getSharedPreferences("pref_velrolin", Context.MODE_PRIVATE).getString("appversionString", null));
    }

    @Test
    public void launcherWaitsWhenTheConfigCannotBeFetched() throws Exception {
        // Adding the file to missing makes the test server fail the config request.
        missing.add("config.properties");
        iiNT3LiiMAiiN launcher = Robolectric.buildActivity(iiNT3LiiMAiiN.class).setup().get();

        waitFor("the fetch to end", () -> ConfigFetchTask.finished);
        // Runs the main looper for five seconds so that a delayed follow-up posted after the fetch
        // would already have run before the asserts below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // A failed fetch leaves the remote value and storage path as empty strings rather than
        // null.
        assertEquals("", ConfigFetchTask.remoteValue);
        assertEquals("", StoragePaths.textA);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void launcherOfflineOffersCloseAndWifiMenu() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launcher show the no-internet dialog instead of
        // fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        iiNT3LiiMAiiN launcher = Robolectric.buildActivity(iiNT3LiiMAiiN.class).setup().get();
        press(dialogWith(app.getString(R.string.no_internet)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
        // No hit is recorded for the config, which shows the fetch never started while offline.
        assertNull(hits.get("config.properties"));

        // A fresh launcher is built because the first one is already finishing.
        launcher = Robolectric.buildActivity(iiNT3LiiMAiiN.class).setup().get();
        press(dialogWith(app.getString(R.string.no_internet)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(launcher).getAction());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void firstRunAgreeShowsWelcomeWhoseOkStartsQuickUpgrade() throws Exception {
        iiNT3LiiPASSWD activity = disclaimer();
        press(dialogWith(app.getString(R.string.disclaimer)), AlertDialog.BUTTON_POSITIVE);
        // On a first run, agreeing opens a second dialog, and the automation activity only starts
        // once its OK button is pressed.
        press(dialogWith("First Run Detected"), AlertDialog.BUTTON_POSITIVE);

        Intent auto = nextStarted(activity);
        assertEquals(iiNT3LiiAUTO.class.getName(), auto.getComponent().getClassName());
        assertEquals("quickUpgrade", auto.getStringExtra(ACTION_KEY));
        // No extras were passed in, so "quickUpgrade" and "kodi" here come from the first-run path
        // itself.
        assertEquals("kodi", auto.getStringExtra(TARGET_KEY));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunAgreeOpensMainScreenAndNoDisclaimerAfterwards() throws Exception {
        // Setting FirstBoot to false makes the disclaimer treat this as a later run and skip the
        // welcome dialog.
        app.getSharedPreferences("pref_sampledev", 0).edit().putBoolean("FirstBoot", false).commit();
        iiNT3LiiPASSWD activity = disclaimer();
        press(dialogWith(app.getString(R.string.disclaimer)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(iiNT3LiiKiiLL3R.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The latest dialog is saved so the second launch can be checked for opening a new one.
        AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        activity = disclaimer();
        assertEquals(iiNT3LiiKiiLL3R.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Identity comparison: the same dialog object shows the second launch opened none.
        assertTrue(before == org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreeWithAutomationExtrasStartsAutomationWithThem() throws Exception {
        Intent start = new Intent(app, iiNT3LiiPASSWD.class).putExtra(ACTION_KEY, "updateBuild").putExtra(TARGET_KEY, "kodi")
                .putExtra(app.getString(R.string.quickSupport), true);
        iiNT3LiiPASSWD activity = Robolectric.buildActivity(iiNT3LiiPASSWD.class, start).setup().get();
        press(dialogWith(app.getString(R.string.disclaimer)), AlertDialog.BUTTON_POSITIVE);

        Intent auto = nextStarted(activity);
        assertEquals(iiNT3LiiAUTO.class.getName(), auto.getComponent().getClassName());
        assertEquals("updateBuild", auto.getStringExtra(ACTION_KEY));
        assertEquals("kodi", auto.getStringExtra(TARGET_KEY));
        // The quickSupport flag, keyed by a string resource, passes through to the automation
        // activity.
        assertTrue(auto.getBooleanExtra(app.getString(R.string.quickSupport), false));
    }

    @Test
    public void disagreeCloses() throws Exception {
        iiNT3LiiPASSWD activity = disclaimer();
        press(dialogWith(app.getString(R.string.disclaimer)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Declining leaves disclaimerAgree unset.
        assertNull(app.getSharedPreferences("pref_sampledev", 0).getString("disclaimerAgree", null));
    }
}
