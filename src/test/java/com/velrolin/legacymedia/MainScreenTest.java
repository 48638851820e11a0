/*
 * Robolectric tests for the main screen, run once per target through the App descriptors. They
 * cover install, build restore, add-on update, start, kill and uninstall, each with its
 * local-file, failed-download and no-network branches. click toggles to the wanted screen before
 * pressing a button, and the dialog helpers from AppTestBase answer each prompt in turn. Other
 * tests cover the toggle's long press, the media-key quick upgrade, the double back press and the
 * self-update prompt.
 */
package com.velrolin.legacymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.StoragePaths;

/** The main screen, for Kodi and for SPMC. */
public class MainScreenTest extends AppTestBase {

    /** What differs between the Kodi and the SPMC screen. */
    static class App {
        /**
         * true selects the first target's values throughout; every other field follows from it in
         * the constructor.
         */
        final boolean kodi;
        /**
         * File names are the ones the server serves or the activity keeps in its files folder.
         */
        final String name, pkg, apk, zip, data, update;
        final File dataDir;
        /**
         * View ids on that target's screen, present only while the toggle shows it.
         */
        final int install, restore, addons, start, kill, uninstall;

        App(boolean kodi) {
            this.kodi = kodi;
            name = kodi ? "Kodi" : "SPMC";
            pkg = kodi ? "org.xbmc.kodi" : "com.semperpax.spmc16";
            apk = kodi ? "kodi.apk" : "spmc.apk";
            zip = kodi ? "kodi.zip" : "spmc.zip";
            data = kodi ? "kodidata.zip" : "SPMCdata.zip";
            update = kodi ? "update.zip" : "SPMCupdate.zip";
            // The data folders come from the activity class's statics, so they match where the
            // activity writes.
            dataDir = kodi ? iiNT3LiiKiiLL3R.kodiDataDir : iiNT3LiiKiiLL3R.spmcDataDir;
            install = kodi ? R.id.theInstallKodiButton : R.id.theInstallSPMCButton;
            restore = kodi ? R.id.restoreKodiButton : R.id.restoreSPMCButton;
            addons = kodi ? R.id.restoreAddonKodiButton : R.id.restoreAddonSPMCButton;
            start = kodi ? R.id.startKodiButton : R.id.startSPMCButton;
            kill = kodi ? R.id.killKodiButton : R.id.killSPMCButton;
            uninstall = kodi ? R.id.uninstallKodiButton : R.id.uninstallSPMCButton;
        }
    }

    App[] apps;
    iiNT3LiiKiiLL3R activity;

    @Before
    public void openMainScreen() throws Exception {
        fetchConfig();
        // back_pressed is a private static that outlives each activity, so it is reset through
        // reflection to a time long past; the back test expects its first press only to toast.
        Field backPressed = iiNT3LiiKiiLL3R.class.getDeclaredField("back_pressed");
        backPressed.setAccessible(true);
        backPressed.set(null, -100000L);
        apps = new App[] {new App(true), new App(false)};
        // The config is fetched before the activity is built, so it starts with filled addresses.
        activity = Robolectric.buildActivity(iiNT3LiiKiiLL3R.class).setup().get();
    }

    /** Shows the app's screen (the toggle) and clicks one of its buttons. */
    void click(App app, int id) {
        // The first target's install button exists only on its own screen, so its presence tells
        // which screen is showing; the toggle is pressed only when that differs from the wanted
        // one.
        boolean onKodi = activity.findViewById(R.id.theInstallKodiButton) != null;
        if (onKodi != app.kodi) activity.findViewById(R.id.toggleButton).performClick();
        activity.findViewById(id).performClick();
        // Idling lets the click's posted work run before the test looks for dialogs or started
        // activities.
        idle();
    }

    void operationSuccessful() throws Exception {
        press(dialogWith("Operation Successful!"), AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void installDownloadsUnzipsAndAsksTheInstaller() throws Exception {
        for (App app : apps) {
            click(app, app.install);
            // downloadDialog shows while the zip downloads; the installer then gets the apk from
            // that zip.
            assertTrue(ShadowDialog.getShownDialogs().contains(activity.downloadDialog));
            assertInstallerAsked(nextStarted(activity), app.apk);
            assertTrue(hits.containsKey(app.zip));
        }
    }

    @Test
    public void installWithPreviousDownloadOffersLocalAndRemote() throws Exception {
        for (App app : apps) {
            // An apk already in the files folder makes install ask first. Negative reuses the
            // local file with no request for the zip, while positive downloads it again.
            Files.write(new File(activity.getFilesDir(), app.apk).toPath(), "old".getBytes());
            click(app, app.install);
            press(dialogWith("Previous " + app.name + " Download Detected"), AlertDialog.BUTTON_NEGATIVE);
            assertInstallerAsked(nextStarted(activity), app.apk);
            // hits is not cleared between targets, but each zip name is distinct, so the null
            // check still holds.
            assertNull(hits.get(app.zip));

            click(app, app.install);
            press(dialogWith("Previous " + app.name + " Download Detected"), AlertDialog.BUTTON_POSITIVE);
            assertInstallerAsked(nextStarted(activity), app.apk);
            assertTrue(hits.containsKey(app.zip));
        }
    }

    @Test
    public void buttonsWithoutNetworkOrAddressOrDownloadShowAlerts() throws Exception {
        for (App app : apps) {
            // A 404 and then a connection cut halfway must both end in the not-available alert.
            missing.add(app.zip);
            click(app, app.install);
            press(dialogWith(app.name + " installation not available"), AlertDialog.BUTTON_NEGATIVE);
            missing.clear();
            dropped.add(app.zip);
            click(app, app.install);
            press(dialogWith(app.name + " installation not available"), AlertDialog.BUTTON_NEGATIVE);

            // With these address fields blank, install and add-on update both show the
            // problem_path alert.
            StoragePaths.textA = StoragePaths.textB = StoragePaths.textC = StoragePaths.textE = StoragePaths.textF = StoragePaths.textG = "";
            click(app, app.install);
            press(dialogWith(activity.getString(R.string.problem_path)), AlertDialog.BUTTON_NEGATIVE);
            click(app, app.addons);
            press(dialogWith(activity.getString(R.string.problem_path)), AlertDialog.BUTTON_NEGATIVE);

            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            // With no active network, restore shows the no_internet alert; the saved network info
            // is put back afterwards.
            shadowOf(cm).setActiveNetworkInfo(null);
            click(app, app.restore);
            press(dialogWith(activity.getString(R.string.no_internet)), AlertDialog.BUTTON_NEGATIVE);
            shadowOf(cm).setActiveNetworkInfo(online);
            // Refetching refills the addresses blanked above, so the second target starts from a
            // filled config.
            fetchConfig();
        }
    }

    @Test
    public void restoreBuildBacksUpAddonDataAndAppliesTheBuild() throws Exception {
        for (App app : apps) {
            // Plants add-on settings and an old file so the test can see which of them survive.
            userData(app.dataDir);
            click(app, app.restore);
            operationSuccessful();
            assertBuildApplied(app.dataDir);
            assertFalse(new File(app.dataDir, "old.txt").exists());
            // The restore also leaves a backup zip, named per target, in the files folder.
            assertTrue(new File(activity.getFilesDir(), app.kodi ? "kodiTraktRD.zip" : "spmcTraktRD.zip").exists());
        }
    }

    @Test
    public void restoreBuildWithNoDataUnzipsTheBuild() throws Exception {
        for (App app : apps) {
            click(app, app.restore);
            operationSuccessful();
            assertTrue(new File(app.dataDir, "userdata/guisettings.xml").exists());
            assertFalse(new File(app.dataDir, "userdata/Thumbnails").exists());
        }
    }

    @Test
    public void restoreBuildWithPreviousDownloadOffersLocalAndRemote() throws Exception {
        for (App app : apps) {
            // Copying the served data zip into the files folder makes it look already downloaded,
            // which triggers the found prompt.
            Files.copy(new File(CONTENT, app.data).toPath(), new File(activity.getFilesDir(), app.data).toPath());
            userData(app.dataDir);
            click(app, app.restore);
            press(dialogWith("Previous " + app.name + " Download Found"), AlertDialog.BUTTON_NEGATIVE);
            operationSuccessful();
            assertBuildApplied(app.dataDir);
            // Negative applies the local copy, so the server got no request; positive fetches the
            // zip again.
            assertNull(hits.get(app.data));

            click(app, app.restore);
            press(dialogWith("Previous " + app.name + " Download Found"), AlertDialog.BUTTON_POSITIVE);
            operationSuccessful();
            assertBuildApplied(app.dataDir);
            assertTrue(hits.containsKey(app.data));
        }
    }

    @Test
    public void updateAddonsUnzipsOverTheDataFolder() throws Exception {
        for (App app : apps) {
            userData(app.dataDir);
            click(app, app.addons);
            operationSuccessful();
            // The update zip is fetched and unzipped over the folder, so the old file and the
            // user's settings remain.
            assertTrue(hits.containsKey(app.update));
            assertTrue(new File(app.dataDir, "addons/plugin.video.sample/addon.xml").exists());
            assertTrue(new File(app.dataDir, "old.txt").exists());
            assertEquals("mine", new String(Files.readAllBytes(new File(app.dataDir, "userdata/addon_data/my.addon/settings.xml").toPath())));
        }
    }

    @Test
    public void updateAddonsWithNoDataOrALocalFile() throws Exception {
        for (App app : apps) {
            click(app, app.addons);
            operationSuccessful();
            assertTrue(new File(app.dataDir, "addons/plugin.video.sample/addon.xml").exists());

            // With data present, the next update prompts that an update was found; negative
            // applies the update file kept in the files folder.
            userData(app.dataDir);
            click(app, app.addons);
            press(dialogWith(app.name + " Update Found"), AlertDialog.BUTTON_NEGATIVE);
            operationSuccessful();
            assertTrue(hits.containsKey(app.update));
            assertTrue(new File(app.dataDir, "old.txt").exists());

            click(app, app.addons);
            AlertDialog choice = dialogWith(app.name + " Update Found");
            // Deleting the local file while the prompt is open makes the negative choice fail with
            // the could-not-complete alert.
            new File(activity.getFilesDir(), app.update).delete();
            press(choice, AlertDialog.BUTTON_NEGATIVE);
            dialogWith("Update could not be completed");
        }
    }

    @Test
    public void startLaunchesTheAppOrSaysNotFound() throws Exception {
        for (App app : apps) {
            click(app, app.start);
            // Without the package, the alert's title, not its message, names the missing target.
            assertEquals(app.name + " Not Found", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

            // installPackage adds a launcher activity, so start can now launch the package.
            installPackage(app.pkg, "1.0");
            click(app, app.start);
            assertEquals(app.pkg, nextStarted(activity).getComponent().getPackageName());
        }
    }

    @Test
    public void killConfirmsThenKillsTheBackgroundProcesses() throws Exception {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (App app : apps) {
            click(app, app.kill);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are You Sure You Want To Kill " + app.name + "?", message(confirm));
            press(confirm, AlertDialog.BUTTON_POSITIVE);
            // getBackgroundPackage reports the package last passed to killBackgroundProcesses.
            assertEquals(app.pkg, shadowOf(am).getBackgroundPackage());
        }
    }

    @Test
    public void uninstallOpensTheSystemUninstaller() throws Exception {
        for (App app : apps) {
            click(app, app.uninstall);
            Intent intent = nextStarted(activity);
            // Uninstall uses ACTION_DELETE with a package URI, while quick upgrade uses
            // ACTION_UNINSTALL_PACKAGE.
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            assertEquals("package:" + app.pkg, intent.getDataString());
        }
    }

    @Test
    public void toggleSwapsTheScreensAndTheirLongPresses() throws Exception {
        // One click shows the second target's screen and removes the first target's buttons from
        // the view tree.
        activity.findViewById(R.id.toggleButton).performClick();
        assertNotNull(activity.findViewById(R.id.theInstallSPMCButton));
        assertNull(activity.findViewById(R.id.theInstallKodiButton));
        // A long press on the toggle shows the uninstall warning for the target on screen.
        activity.findViewById(R.id.toggleButton).performLongClick();
        assertTrue(message(dialogWith("Uninstall SPMC")).contains("apply new build for SPMC"));

        activity.findViewById(R.id.toggleButton).performClick();
        assertNotNull(activity.findViewById(R.id.theInstallKodiButton));
        activity.findViewById(R.id.toggleButton).performLongClick();
        dialogWith("Uninstall Kodi");
    }

    @Test
    public void quickUpgradeUninstallsInstallsAndRestores() throws Exception {
        installPackage("org.xbmc.kodi", "1.0");
        Files.write(new File(activity.getFilesDir(), "BackupKODI.zip").toPath(), "backup".getBytes());
        Files.write(new File(activity.getFilesDir(), "kodi.apk").toPath(), "old".getBytes());
        // The media play/pause key starts the quick upgrade for the target on screen, here the
        // first one after setup, behind a warning.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        press(dialogWith("This Should Only Be Used When Instructed!"), AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes the stale apk but keeps the backup zip, before any uninstall request.
        assertTrue(new File(activity.getFilesDir(), "BackupKODI.zip").exists());
        assertFalse(new File(activity.getFilesDir(), "kodi.apk").exists());

        Intent uninstall = nextStarted(activity);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:org.xbmc.kodi", uninstall.getDataString());
        shadowOf(activity).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        Intent install = assertInstallerAsked(nextStarted(activity), "kodi.apk");
        shadowOf(activity).receiveResult(install, android.app.Activity.RESULT_OK, null);
        // After the uninstall and install results, the build is restored and the success dialog
        // shows.
        operationSuccessful();
        assertTrue(new File(iiNT3LiiKiiLL3R.kodiDataDir, "userdata/guisettings.xml").exists());
    }

    @Test
    public void quickUpgradeOfAnAbsentAppDownloadsItAndNoThanksCloses() throws Exception {
        activity.findViewById(R.id.toggleButton).performClick();
        activity.findViewById(R.id.toggleButton).performLongClick();
        AlertDialog warning = dialogWith("Uninstall SPMC");
        // Declining the warning closes it and starts nothing.
        press(warning, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(warning.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        press(dialogWith("Uninstall SPMC"), AlertDialog.BUTTON_POSITIVE);
        // The second target is not installed, so confirming goes straight to the installer; a
        // cancelled result then gives the failure dialog.
        Intent install = assertInstallerAsked(nextStarted(activity), "spmc.apk");
        shadowOf(activity).receiveResult(install, android.app.Activity.RESULT_CANCELED, null);
        dialogWith("Failed installing SPMC");
    }

    @Test
    public void backOnceToastsTwiceDeletesDownloadsAndExits() throws Exception {
        File files = activity.getFilesDir();
        Files.write(new File(files, "kodi.zip").toPath(), "download".getBytes());
        Files.write(new File(files, "BackupSPMC.zip").toPath(), "backup".getBytes());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Press back 1 more time to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Sleeping 2.1 s lets the first press expire, so the next press counts as a new first
        // press and only toasts again; the press right after it finishes the activity.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
        // Exiting deletes the downloaded zip but keeps the backup zip.
        assertFalse(new File(files, "kodi.zip").exists());
        assertTrue(new File(files, "BackupSPMC.zip").exists());
    }

    @Test
    public void newerStoredVersionOffersTheSelfUpdate() throws Exception {
        // A stored version of 1.1 is above the 1.0 the app lists for itself, so a freshly built
        // activity offers the self-update. Negative downloads legacymedia.zip and hands
        // LegacyMedia.apk to the installer.
        activity.getSharedPreferences("pref_velrolin", Context.MODE_PRIVATE).edit().putString("appversionString", "1.1").commit();
        activity = Robolectric.buildActivity(iiNT3LiiKiiLL3R.class).setup().get();
        press(dialogWith("Found an update for Legacy Media!"), AlertDialog.BUTTON_NEGATIVE);
        assertInstallerAsked(nextStarted(activity), "LegacyMedia.apk");
        assertTrue(hits.containsKey("legacymedia.zip"));
    }
}
