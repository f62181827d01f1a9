/*
 * Works in two steps: doInBackground streams the URL's body into a fixed file under the app's
 * files directory, and onPostExecute, on the main thread, closes the wizard's progress dialog and
 * then either shows a not-installed toast or opens the file with the package installer. A null
 * file is the only signal for every failure, whether a non-200 reply or an exception.
 */
package com.pelrotia.store.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelrotia.store.R;
import com.pelrotia.store.ui.wizard.WizardExample1stStepFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK to a file of the app's, closes the loading dialog and hands the file to the
 * system package installer.
 */
public class DownloadFileFromUrl extends AsyncTask<String, Void, File> {

    private final Context context;

    public DownloadFileFromUrl() {
        // Takes its context from the first wizard step fragment's shared object, which must
        // already be set.
        this(WizardExample1stStepFragment.sharedObject.mContext);
    }

    public DownloadFileFromUrl(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Every download reuses this one name, so each overwrites the last.
            File file = new File(context.getFilesDir(), "download.apk");
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file;
        } catch (Exception e) {
            Log.e("DOWNLOAD", "download failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (WizardExample1stStepFragment.sharedObject.progressDialog != null) {
            WizardExample1stStepFragment.sharedObject.progressDialog.dismiss();
        }
        if (file == null) {
            Toast.makeText(context, context.getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
            return;
        }
        // FileProvider maps only files under the paths configured for this authority, and the
        // authority must match the provider the app declares.
        Uri uri = FileProvider.getUriForFile(context, "com.pelrotia.store.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is required when the
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
