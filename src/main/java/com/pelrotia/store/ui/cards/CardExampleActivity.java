/*
 * Shows the card browse layout and exposes this activity, its application context and a progress
 * dialog through static fields. On Android O and later, if the app may not request package
 * installs, it opens the unknown-sources settings screen.
 */
package com.pelrotia.store.ui.cards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.pelrotia.store.R;
import com.pelrotia.store.utils.SystemUtil;

public class CardExampleActivity extends Activity {
    /**
     * These fields stay null until onCreate runs; the fragment's network check reads mContext.
     */
    public static class sharedObject {
        public static Context mContext;
        public static Activity mActivity;
        public static ProgressDialog progressDialog;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        sharedObject.mContext = getApplicationContext();
        sharedObject.mActivity = this;
        sharedObject.progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_cards_example);

        //Uygulamanin bilinmeyen kaynaklardan uygulama yukleme izni kontrol ediliyor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canRequestInstalls = getPackageManager().canRequestPackageInstalls();
            Log.d("PERMISSION", "" + canRequestInstalls);
            if(!canRequestInstalls) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);

                // No result is awaited, so the permission is checked again only on the next
                // onCreate.
                startActivity(intent);
            }
        }

        SystemUtil.activity = this;
    }
}
