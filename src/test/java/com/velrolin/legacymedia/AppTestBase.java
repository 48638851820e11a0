/*
 * Shared Robolectric base for the app's tests. One embedded HTTP server per JVM serves the built
 * stub content at the config address; it counts requests and can refuse or cut them off. resetApp
 * clears all static and on-disk state before each test. The helpers drive the main looper: waitFor
 * and its callers run it until a condition holds, idle flushes work posted by clicks, and
 * fetchConfig fills StoragePaths.
 */
package com.velrolin.legacymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ConfigFetchTask;
import unnamed.StoragePaths;
import unnamed.StringDecoder;

/** Test helper: serves the stub server's content (stubs/server) at the app's config address, resets the app's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Tests build request addresses from this, so it has to name the host and port that
     * startServer binds.
     */
    static final String BASE = "http://127.0.0.1:8931/";
    static final File CONTENT = new File("stubs/server/content");
    /**
     * Suffixed with the process id so that concurrent test JVMs each get their own fake external
     * storage folder.
     */
    static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "legacymedia-sd-" + ProcessHandle.current().pid());
    /**
     * Request count per path without its leading slash; a concurrent map because the server's
     * handler thread writes it while the test thread reads it.
     */
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Paths the server answers with 404 even when the file exists.
     */
    static final Set<String> missing = ConcurrentHashMap.newKeySet();
    /**
     * Paths whose body the server cuts off halfway.
     */
    static final Set<String> dropped = ConcurrentHashMap.newKeySet();
    /**
     * Extra keys the automation activity reads, decoded once when the class loads.
     */
    static final String ACTION_KEY = StringDecoder.decode("MjMyMDEyNzAwMTI2ODAxMjY4MDEyNTgwMTI1NjAxMTgyMDExNzI=");
    static final String TARGET_KEY = StringDecoder.decode("MjMwMDEyNjAwMTI2MDAxMTgyMDExNzI=");
    static HttpServer server;
    Application app;

    /**
     * Synchronized and guarded by the null check, so the content is built and the port bound only
     * once per JVM; later calls return at once.
     */
    static synchronized void startServer() throws Exception {
        if (server != null) return;
        // The script's build-only run produces the served content; the test fails if that runs
        // past 60 s or exits non-zero.
        Process build = new ProcessBuilder("python3", "stubs/server/serve.py", "8931", "--build-only").inheritIO().start();
        assertTrue(build.waitFor(60, TimeUnit.SECONDS) && build.exitValue() == 0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8931), 0);
        server.createContext("/", exchange -> {
            // For example /apps.xml becomes apps.xml, the key used by hits, missing, dropped and
            // the file lookup.
            String name = exchange.getRequestURI().getPath().substring(1);
            hits.merge(name, 1, Integer::sum);
            File file = new File(CONTENT, name);
            byte[] body = missing.contains(name) || !file.isFile() ? null : Files.readAllBytes(file.toPath());
            if (body != null && dropped.contains(name)) { // the connection drops halfway
                // A length of 0 announces a body of unknown length. Throwing after half the bytes
                // ends the exchange before the body completes, so the client reads a cut-off
                // download.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            // A length of -1 sends headers with no body, as the 404 case needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    @Before
    public void resetApp() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points external storage at the per-process folder and empties it, so files from an
        // earlier test never carry over.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        delete(EXTERNAL);
        EXTERNAL.mkdirs();
        hits.clear();
        // Reflection reaches the private static cache; getDeclaredField throws if the support
        // library has no field of that name.
        Field providerCache = FileProvider.class.getDeclaredField("sCache");
        providerCache.setAccessible(true);
        ((Map<?, ?>) providerCache.get(null)).clear(); // its roots are the last test's folders
        missing.clear();
        dropped.clear();
        // Blanks the thirteen public fields textA to textM through reflection; if any of them is
        // missing, getField throws and every test fails.
        for (char c = 'A'; c <= 'M'; c++) StoragePaths.class.getField("text" + c).set(null, "");
        // ConfigFetchTask keeps its outcome in statics, so both are put back to the unfetched
        // state.
        ConfigFetchTask.finished = false;
        ConfigFetchTask.remoteValue = "";
    }

    /** Fills StoragePaths from the server's config, as the launcher does. */
    void fetchConfig() throws Exception {
        // get waits up to 10 s for the background work, but the task's completion is posted to the
        // main looper, so idle must run before StoragePaths is read.
        new ConfigFetchTask(app).execute(BASE + "config.properties").get(10, TimeUnit.SECONDS);
        idle();
    }

    static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock 100 ms a turn) until the condition holds, 10 s at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each turn advances the looper clock 100 ms and sleeps 10 ms so that background threads
        // can progress. The condition is checked only after a turn, and 1000 turns give about 10 s
        // of sleeping before the AssertionError.
        for (int turn = 0; turn < 1000; turn++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static String message(AlertDialog dialog) {
        // Null in gives null out, so callers can pass getLatestAlertDialog straight in.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert dialog whose message contains the text. */
    static AlertDialog dialogWith(String text) throws InterruptedException {
        waitFor("a dialog saying " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message(d).contains(text);
        });
        // Fetches the latest dialog again, which is the matched one unless another has appeared
        // since the check.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted, such as a follow-up dialog or the start of a
        // task.
        idle();
    }

    /** Waits for the next activity that the activity starts. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes
        // it from the shadow's queue.
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asserts that the system installer was asked for the apk through the FileProvider. */
    static Intent assertInstallerAsked(Intent intent, String apk) {
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        // The path doubles as the failure message; only its last segment is checked, so the
        // provider root may vary.
        assertTrue(intent.getData().getPath(), intent.getData().getPath().endsWith("/" + apk));
        return intent;
    }

    /** A user's data folder: an add-on's settings and a file of the old build. */
    static void userData(File dataDir) throws Exception {
        File settings = new File(dataDir, "userdata/addon_data/my.addon/settings.xml");
        settings.getParentFile().mkdirs();
        Files.write(settings.toPath(), "mine".getBytes());
        Files.write(new File(dataDir, "old.txt").toPath(), "old build".getBytes());
    }

    /** The build is in place, the user's add-on data kept, the final touches done. */
    static void assertBuildApplied(File dataDir) throws Exception {
        assertTrue(new File(dataDir, "userdata/guisettings.xml").exists());
        assertEquals("mine", new String(Files.readAllBytes(new File(dataDir, "userdata/addon_data/my.addon/settings.xml").toPath())));
        assertFalse(new File(dataDir, "userdata/Thumbnails").exists());
        assertFalse(new File(dataDir, "userdata/Database/Textures13.db").exists());
        String skin = new String(Files.readAllBytes(new File(dataDir, "userdata/addon_data/skin.sample/settings.xml").toPath()));
        assertTrue(skin, skin.contains(">special://home/userdata/backgrounds/blue.jpg<"));
        assertTrue(skin, skin.contains(">special://home/addons/skin.sample/icon.png<"));
    }

    /** Puts a package with a launcher activity into the package manager. */
    void installPackage(String name, String version) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A Main activity with a MAIN/LAUNCHER filter makes launcher lookups for the package
        // succeed, as the start and launch tests need.
        ComponentName main = new ComponentName(name, name + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
