package com.velrolin.legacymedia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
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

/** Test helper: serves the stub server's content (stubs/server) at the app's config address, resets the app's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String BASE = "http://127.0.0.1:8931/";
    static final File CONTENT = new File("stubs/server/content");
    static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "legacymedia-sd-" + ProcessHandle.current().pid());
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    static final Set<String> missing = ConcurrentHashMap.newKeySet();
    static HttpServer server;
    Application app;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        Process build = new ProcessBuilder("python3", "stubs/server/serve.py", "8931", "--build-only").inheritIO().start();
        assertTrue(build.waitFor(60, TimeUnit.SECONDS) && build.exitValue() == 0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8931), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            hits.merge(name, 1, Integer::sum);
            File file = new File(CONTENT, name);
            byte[] body = missing.contains(name) || !file.isFile() ? null : Files.readAllBytes(file.toPath());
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
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        delete(EXTERNAL);
        EXTERNAL.mkdirs();
        hits.clear();
        missing.clear();
        for (char c = 'A'; c <= 'M'; c++) StoragePaths.class.getField("text" + c).set(null, "");
        ConfigFetchTask.finished = false;
        ConfigFetchTask.remoteValue = "";
    }

    /** Fills StoragePaths from the server's config, as the launcher does. */
    void fetchConfig() throws Exception {
        new ConfigFetchTask(app).execute(BASE + "config.properties").get(10, TimeUnit.SECONDS);
        idle();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock 100 ms a turn) until the condition holds, 10 s at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int turn = 0; turn < 1000; turn++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert dialog whose message contains the text. */
    static AlertDialog dialogWith(String text) throws InterruptedException {
        waitFor("a dialog saying " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message(d).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Waits for the next activity that the activity starts. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Puts a package with a launcher activity into the package manager. */
    void installPackage(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = name;
        launcher.activityInfo.name = name + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name), launcher);
    }
}
