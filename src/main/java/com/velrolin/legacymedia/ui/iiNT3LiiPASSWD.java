/*
 * Gates the app behind the disclaimer. If disclaimerAgree in the private pref_sampledev
 * preferences reads Yes, the FirstRunClickListener step runs at once and no dialog appears.
 * Otherwise the non-cancelable disclaimer offers Agree, which leads to the same listener, or
 * Disagree. showDialog puts up a non-cancelable message whose OK button goes to
 * QuickUpgradeClickListener.
 */
package com.velrolin.legacymedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velrolin.legacymedia.R;

import unnamed.DismissFinishClickListener;
import unnamed.FirstRunClickListener;
import unnamed.QuickUpgradeClickListener;

public class iiNT3LiiPASSWD extends Activity {

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getApplicationContext().getSharedPreferences("pref_sampledev", Context.MODE_PRIVATE);

        // A missing key yields the default, which is not Yes, so the disclaimer shows on a first
        // run.
        if ("Yes".equals(prefs.getString("disclaimerAgree", ""))) {
            // Calls the Agree handler directly with a null dialog and BUTTON_POSITIVE, so that
            // listener must cope with a null DialogInterface.
            new FirstRunClickListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.disclaimer));
            builder.setCancelable(false);
            builder.setPositiveButton("Agree", new FirstRunClickListener(this));
            builder.setNegativeButton("Disagree", new DismissFinishClickListener(this));

            builder.create();
            builder.show();
        }
    }

    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new QuickUpgradeClickListener(this));

        builder.create();
        builder.show();
    }
}
