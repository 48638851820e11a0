/*
 * Checks connectivity when the screen opens. Without a network it shows a non-cancelable dialog:
 * Close goes to FinishClickListener, and Wifi Menu opens Wi-Fi settings through openWifiSettings
 * and then finishes this screen. With a network it starts ConfigFetchTask on the config_url
 * address and posts LaunchPasswordRunnable to the handler, which was created on the main thread.
 * The runnable therefore runs after onCreate returns, and nothing here makes it wait for the fetch
 * to end.
 */
package com.velrolin.legacymedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.velrolin.legacymedia.R;

import unnamed.ConfigFetchTask;
import unnamed.FinishClickListener;
import unnamed.LaunchPasswordRunnable;
import unnamed.MainWifiMenuClickListener;
import unnamed.StoragePaths;

public class iiNT3LiiMAiiN extends Activity {

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!StoragePaths.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.no_internet));
            builder.setCancelable(false);
            builder.setNegativeButton("Close", new FinishClickListener(this));
            builder.setPositiveButton("Wifi Menu", new MainWifiMenuClickListener(this));

            builder.create();
            builder.show();
        } else {
            new ConfigFetchTask(this).execute(getString(R.string.config_url));
            handler.post(new LaunchPasswordRunnable(this));
        }
    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
