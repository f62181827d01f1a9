/*
 * Asks a URL for the newest build on a background thread and, when that build's version code is
 * above the installed one, passes its APK address to DownloadFileFromUrl on the main thread. Any
 * failure, whether network, JSON or number parsing, is logged and ends the check with no download.
 */
package com.pelrotia.store.appupdatechecker;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrotia.store.download.DownloadFileFromUrl;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Checks the update URL, which answers JSON with "version_code" and "apk", and installs that APK
 * when its version_code is above this app's own.
 */
public class UpdateChecker {

    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void updateApp(String url) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try (InputStream input = new URL(urls[0]).openStream()) {
                    // The \A delimiter matches only at the input's start, so next() returns the
                    // whole body as one token; an empty body throws and lands in the catch.
                    JSONObject update = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
                    int ownCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Only a strictly higher code downloads: with an own code of 1, a reply of "1"
                    // returns null.
                    if (Integer.parseInt(update.getString("version_code")) > ownCode) {
                        return update.getString("apk");
                    }
                } catch (Exception e) {
                    Log.e("UPDATE", "update check failed", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String apk) {
                if (apk != null) {
                    new DownloadFileFromUrl(activity).execute(apk);
                }
            }
        }.execute(url);
    }
}
