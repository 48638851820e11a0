/*
 * Shows the app list screen: onCreate sets the layout, creates progressDialog and then starts an
 * AppListTask with this activity on the address in StoragePaths.textK, which decrypt returns
 * unchanged. readStream is the static way for code outside this class to read a whole stream as
 * UTF-8 through the private readAll.
 */
package com.velrolin.legacymedia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.velrolin.legacymedia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AppListTask;
import unnamed.AppDownloadTask;
import unnamed.StoragePaths;

public class iiNT3LiiLiiSTVii3W extends Activity {

    public ArrayList items;
    public String content;
    public ListView listView;
    public ProgressDialog progressDialog;

    public static String readStream(iiNT3LiiLiiSTVii3W instance, InputStream stream) throws IOException {
        return instance.readAll(stream);
    }

    /**
     * Buffers the whole stream in memory and closes it itself, because copyStream closes neither
     * side.
     */
    private String readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        AppDownloadTask.copyStream(stream, text);
        stream.close();
        return text.toString("UTF-8");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iint3liiliistvii3w);
        progressDialog = new ProgressDialog(this);

        new AppListTask(this).execute(AppDownloadTask.decrypt(StoragePaths.textK, this));
    }
}
