/*
 * A manual run that starts the python3 stub server, waits until port 8931 accepts, and launches
 * the launcher activity. It then follows every activity the app starts in its own package until 50
 * quiet looper turns pass. Finally it prints the current activity and any showing alert dialog,
 * draws both into target/screen.png, and stops the server whatever happens.
 */
package com.velrolin.legacymedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.velrolin.legacymedia.ui.iiNT3LiiMAiiN;

import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a user does, not part of the test run: `mvn -B -ntp test -Dtest=LaunchApp`. Starts stubs/server,
 * launches the launcher activity under Robolectric (the host starts the activities the app asks for), runs the main
 * looper until the screen settles, prints what the user sees and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/server/serve.py").inheritIO().start();
        try {
            // Up to about 100 probes 100 ms apart, roughly 10 s; if the server never binds, the
            // last connect error is rethrown.
            for (int tries = 0; ; tries++) {
                try (Socket probe = new Socket("127.0.0.1", 8931)) {
                    break;
                } catch (java.io.IOException e) {
                    if (tries > 100) throw e;
                    Thread.sleep(100);
                }
            }
            Activity current = Robolectric.buildActivity(iiNT3LiiMAiiN.class).setup().get();
            // Each turn advances the looper 100 ms and sleeps 20 ms of real time for background
            // threads. The counter resets whenever a new activity is built, so the loop ends only
            // after 50 turns without one.
            for (int quiet = 0; quiet < 50; quiet++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                Intent next = shadowOf(current).getNextStartedActivity();
                // Only intents for the app's own package are followed; others, such as the
                // installer or settings, have no activity here to build.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(current.getPackageName())) {
                    current = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    quiet = 0;
                }
            }
            System.out.println("Activity: " + current.getClass().getName());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View window = current.getWindow().getDecorView();
            // At least 1×1, since a decor view that was never laid out reports 0 and createBitmap
            // rejects that.
            Bitmap screen = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.WHITE);
            window.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                View box = dialog.getWindow().getDecorView();
                // Centres the dialog's window over the screen before drawing it.
                canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
            } else {
                System.out.println("Dialog: none");
            }
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } finally {
            // Runs even when the launch fails, so the server process never outlives the test.
            server.destroy();
        }
    }
}
