/*
 * Robolectric tests for the automation activity, started with action and target extras, which runs
 * a whole job unattended. The jobs install or update a build or upgrade or install the target app,
 * and each then installs a support apk and launches the target. quickSupportThenLaunch answers the
 * installer and the success dialog in that order. Other tests cover unknown extras, failed
 * downloads and installs, and the no-network prompt, with TARGETS rows driving the same checks for
 * both targets.
 */
package com.velrolin.legacymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Automation: iiNT3LiiAUTO, started with the action and target extras. */
public class AutomationTest extends AppTestBase {
    /** target, package, installer apk, data folder */
    static final String[][] TARGETS = {
            {"kodi", "org.xbmc.kodi", "kodi.apk", "Android/data/org.xbmc.kodi/files/.kodi"},
            {"spmc", "com.semperpax.spmc16", "spmc.apk", "Android/data/com.semperpax.spmc16/files/.spmc"}};

    /**
     * Every test here needs StoragePaths filled, so the config is fetched before each one.
     */
    @Before
    public void fillConfig() throws Exception {
        fetchConfig();
    }

    iiNT3LiiAUTO start(String action, String target) {
        Intent intent = new Intent(app, iiNT3LiiAUTO.class);
        // With no action neither extra is put, which gives the no-extras case.
        if (action != null) intent.putExtra(ACTION_KEY, action).putExtra(TARGET_KEY, target);
        return Robolectric.buildActivity(iiNT3LiiAUTO.class, intent).setup().get();
    }

    /** Quick support: quickSupport.apk installed, then "Operation Successful!", whose Ok launches the target and closes. */
    void quickSupportThenLaunch(iiNT3LiiAUTO auto, String pkg) throws Exception {
        Intent install = assertInstallerAsked(nextStarted(auto), "quickSupport.apk");
        assertTrue(hits.containsKey("quickSupport.apk"));
        // Answers the installer request with RESULT_OK, as though the support apk had installed.
        shadowOf(auto).receiveResult(install, Activity.RESULT_OK, null);
        press(dialogWith("Operation Successful!"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(pkg, nextStarted(auto).getComponent().getPackageName());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void installBuildRestoresTheBuildKeepingAddonData() throws Exception {
        for (String[] target : TARGETS) {
            // Installed first so that the final launch finds the target's launcher activity.
            installPackage(target[1], "1.0");
            File data = new File(EXTERNAL, target[3]);
            userData(data);
            quickSupportThenLaunch(start("installBuild", target[0]), target[1]);
            assertBuildApplied(data);
            // A fresh build replaces the data folder, so the old build's file is gone while the
            // add-on settings survive.
            assertFalse(new File(data, "old.txt").exists());
        }
    }

    @Test
    public void installBuildWithNoDataAppliesTheBuild() throws Exception {
        for (String[] target : TARGETS) {
            installPackage(target[1], "1.0");
            quickSupportThenLaunch(start("installBuild", target[0]), target[1]);
            assertTrue(new File(EXTERNAL, target[3] + "/userdata/guisettings.xml").exists());
            assertFalse(new File(EXTERNAL, target[3] + "/userdata/Thumbnails").exists());
        }
    }

    @Test
    public void updateBuildAppliesTheUpdateOverTheData() throws Exception {
        for (String[] target : TARGETS) {
            installPackage(target[1], "1.0");
            File data = new File(EXTERNAL, target[3]);
            userData(data);
            quickSupportThenLaunch(start("updateBuild", target[0]), target[1]);
            assertTrue(new File(data, "addons/plugin.video.sample/addon.xml").exists());
            // An update unzips over the data, so both the old file and the user's settings stay.
            assertTrue(new File(data, "old.txt").exists());
            assertEquals("mine", new String(Files.readAllBytes(new File(data, "userdata/addon_data/my.addon/settings.xml").toPath())));
        }
        // Across the two targets, each update zip is fetched.
        assertTrue(hits.containsKey("update.zip") && hits.containsKey("SPMCupdate.zip"));
    }

    @Test
    public void quickUpgradeUninstallsInstallsAndRestores() throws Exception {
        for (String[] target : TARGETS) {
            installPackage(target[1], "1.0");
            // A stale backup and update zip are planted; starting the job must delete update.zip
            // and keep the backup, for either target.
            Files.write(new File(app.getFilesDir(), "BackupKODI.zip").toPath(), "backup".getBytes());
            Files.write(new File(app.getFilesDir(), "update.zip").toPath(), "old".getBytes());
            iiNT3LiiAUTO auto = start("quickUpgrade", target[0]);
            assertTrue(new File(app.getFilesDir(), "BackupKODI.zip").exists());
            assertFalse(new File(app.getFilesDir(), "update.zip").exists());

            // Upgrading an installed target first asks to uninstall it, and asks to install the
            // new apk only after an OK result.
            Intent uninstall = nextStarted(auto);
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            assertEquals("package:" + target[1], uninstall.getDataString());
            shadowOf(auto).receiveResult(uninstall, Activity.RESULT_OK, null);
            Intent install = assertInstallerAsked(nextStarted(auto), target[2]);
            shadowOf(auto).receiveResult(install, Activity.RESULT_OK, null);
            quickSupportThenLaunch(auto, target[1]);
            assertTrue(new File(EXTERNAL, target[3] + "/userdata/guisettings.xml").exists());
        }
    }

    @Test
    public void apkBuildAndQuickUpgradeOfAnAbsentAppDownloadTheInstaller() throws Exception {
        for (String action : new String[] {"apkBuild", "quickUpgrade"}) {
            for (String[] target : TARGETS) {
                iiNT3LiiAUTO auto = start(action, target[0]);
                // An absent target goes straight to the installer with no uninstall step.
                Intent install = assertInstallerAsked(nextStarted(auto), target[2]);
                // The package is added before the OK result so the later launch can find it.
                installPackage(target[1], "1.0");
                shadowOf(auto).receiveResult(install, Activity.RESULT_OK, null);
                quickSupportThenLaunch(auto, target[1]);
                assertTrue(new File(EXTERNAL, target[3] + "/userdata/guisettings.xml").exists());
                // Removed again so the next iteration finds the target absent.
                shadowOf(app.getPackageManager()).removePackage(target[1]);
            }
        }
    }

    @Test
    public void unknownActionTargetOrNoExtrasClose() {
        // No extras, an unknown target or an unknown action each finish the activity at once.
        assertTrue(start(null, null).isFinishing());
        assertTrue(start("installBuild", "plex").isFinishing());
        assertTrue(start("dance", "kodi").isFinishing());
        assertTrue(start("dance", "spmc").isFinishing());
    }

    @Test
    public void failedDownloadsAndInstallsSayWhy() throws Exception {
        // A 404 for the build zip gives a failure dialog.
        missing.add("kodidata.zip");
        start("installBuild", "kodi");
        press(dialogWith("Failed downloading Kodi build."), AlertDialog.BUTTON_NEGATIVE);
        missing.add("spmc.zip");
        iiNT3LiiAUTO auto = start("apkBuild", "spmc");
        AlertDialog failed = dialogWith("Failed downloading SPMC installer");
        // Dismissing this failure dialog leaves the activity open rather than finishing it.
        press(failed, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(failed.isShowing());
        assertFalse(auto.isFinishing());

        auto = start("apkBuild", "kodi");
        // A cancelled installer result gives the install failure dialog.
        shadowOf(auto).receiveResult(assertInstallerAsked(nextStarted(auto), "kodi.apk"), Activity.RESULT_CANCELED, null);
        dialogWith("Failed to install Kodi.");
    }

    @Test
    public void withoutNetworkTheWifiPromptClosesOrOpensWifiSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the job shows the no-internet prompt before any download.
        shadowOf(cm).setActiveNetworkInfo(null);
        iiNT3LiiAUTO auto = start("installBuild", "kodi");
        // The negative button only closes; the positive one opens wifi settings, and both finish
        // the activity.
        press(dialogWith(app.getString(R.string.no_internet)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(auto.isFinishing());

        auto = start("updateBuild", "spmc");
        press(dialogWith(app.getString(R.string.no_internet)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(auto).getAction());
        assertTrue(auto.isFinishing());
    }
}
