/*
 * Shows the guided step for one app card, with its title and version as guidance and a set of
 * actions that depends on the device. getCheckApp compares the card's package with the installed
 * packages: an installed app gets Open and Delete, plus Update when the server version_code is
 * higher, and any other app gets Install. Install and Update download the card's APK behind a
 * progress dialog, on API 23+ only once the storage permission is granted; Delete asks for
 * confirmation and hands the package to the system uninstaller; Open launches it. The static
 * sharedObject holds the step's activity, context and dialog, and its isClick flag makes a later
 * resume leave the step after an install, update or uninstall has started.
 */
package com.pelrotia.store.ui.wizard;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.pelrotia.store.R;
import com.pelrotia.store.download.DownloadFileFromUrl;
import com.pelrotia.store.models.DetailedCard2;
import com.pelrotia.store.models.DeviceApp;

import java.util.ArrayList;
import java.util.List;

public class WizardExample1stStepFragment extends WizardExampleBaseStepFragment {

    // Create action unique IDs
    private static final int INSTALL = 1;
    private static final int DELETE = 2;
    private static final int UPDATE = 3;
    private static final int OPEN = 4;

    /**
     * Static, so every step instance shares it; onCreateActions overwrites it each time, so the
     * step that built its actions last wins.
     */
    public static class sharedObject {
        public static Activity mActivity;
        public static Context mContext;
        public static ProgressDialog progressDialog;
        /**
         * True once an install, update or confirmed uninstall has started; onResume uses it to
         * leave the step on return.
         */
        public static boolean isClick = false;

    }

    ArrayList<DeviceApp> deviceApps;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both start false and getCheckApp only ever sets them to true.
     */
    boolean isInstalled = false;
    boolean isUpdate = false;
    /**
     * False until the first onResume, so that first resume never closes the step.
     */
    boolean isDetail = false;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        // Any exception while reading the card, such as a null mCard, gives null guidance.
        try {
            String title = mCard.getTitle();
            String description = mCard.getVersion();
            return new GuidanceStylist.Guidance(title, description, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The shared context must be set before openAPP uses it, and isClick is cleared so a fresh
        // step does not close on its next resume.
        sharedObject.mContext = getActivity();
        sharedObject.mActivity = getActivity();
        sharedObject.progressDialog = new ProgressDialog(getActivity());
        sharedObject.isClick = false;
        // Must run before the branches below, which read the isInstalled and isUpdate flags it
        // sets.
        getCheckApp(mCard);

        // Installed apps list Open first, then Update when a newer version exists, then Delete.
        if (isInstalled) {
            actions.add(new GuidedAction.Builder(getWizardActivity())
                    .id(OPEN)
                    .title(getString(R.string.open))
                    .editable(false)
                    .build());
            if (isUpdate) {
                actions.add(new GuidedAction.Builder(getWizardActivity())
                        .id(UPDATE)
                        .title(getString(R.string.update2))
                        .editable(false)
                        .build());
            }
            actions.add(new GuidedAction.Builder(getWizardActivity())
                    .id(DELETE)
                    .title(getString(R.string.delete))
                    .editable(false)
                    .build());
        } else {
            actions.add(new GuidedAction.Builder(getWizardActivity())
                    .id(INSTALL)
                    .title(getString(R.string.install))
                    .editable(false)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Install and Update follow the same path: both download the APK at mCard.getApk() again.
        if (action.getId() == INSTALL) {
            sharedObject.isClick = true;
            downloadOrUpdate();
        } else if (action.getId() == UPDATE) {
            sharedObject.isClick = true;
            downloadOrUpdate();
        } else if (action.getId() == DELETE) {
            uninstallAPK(mCard.getPackageName(), mCard.getIcon(), mCard.getTitle());
        } else if (action.getId() == OPEN) {
            openAPP(mCard.getPackageName());
        }
    }

    private void openAPP(String packageName) {
        PackageManager manager = sharedObject.mContext.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // TV-only apps have just a leanback launcher entry, and some apps have none.
        if (intent == null) {
            intent = manager.getLeanbackLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void downloadOrUpdate() {
        // From API 23 storage access is a runtime permission, so it is checked on every click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                sharedObject.progressDialog = new ProgressDialog(getActivity());
                sharedObject.progressDialog.setMessage(getString(R.string.loading));
                sharedObject.progressDialog.show();
                new DownloadFileFromUrl().execute(mCard.getApk());
            } else {
                // Nothing downloads on this click; once the permission is granted the user has to
                // choose the action again.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Below API 23 the permission is granted at install time, so the download starts at
            // once.
            try {
                sharedObject.progressDialog = new ProgressDialog(getActivity());
                sharedObject.progressDialog.setMessage(getString(R.string.loading));
                sharedObject.progressDialog.show();
                new DownloadFileFromUrl().execute(mCard.getApk());

            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.not_installed), Toast.LENGTH_SHORT).show();

            }
        }
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the outcome and starts no download.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    private void uninstallAPK(final String apkPackageName, String icon, String title) {

        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat)
                .setTitle(title)
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Set only on Yes, so choosing No keeps the step open on its next resume.
                        sharedObject.isClick = true;

                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        // ACTION_DELETE with a "package:" URI opens the system uninstall screen
                        // for that package.
                        intent.setData(Uri.parse("package:" + apkPackageName));
                        startActivity(intent);

                    }
                })
                .setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Linear search of the installed packages by name. Example: installed version code 5 and
     * server version_code "7" give isInstalled and isUpdate both true; a non-numeric code makes
     * parseInt throw.
     */
    public void getCheckApp(DetailedCard2 app) {
        int deviceVersionCode = 0;
        getDeviceApps();
        for (int i = 0; i < deviceApps.size(); i++) {
            if (deviceApps.get(i).getPackageName().equals(app.getPackageName())) {
                isInstalled = true;
                // getDeviceApps stored the version code as a string, so it is parsed back here.
                deviceVersionCode = Integer.parseInt(deviceApps.get(i).getVersionCode());
                break;
            }
        }
        if (isInstalled) {
            int serverVersionCode = Integer.parseInt(app.getVersion_code());
            if (deviceVersionCode < serverVersionCode) {
                isUpdate = true;
            }
        }
    }

    /**
     * Rebuilds deviceApps from every package the PackageManager reports, keeping name, version
     * code as a string and version name.
     */
    public void getDeviceApps() {

        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        deviceApps = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            DeviceApp deviceApp = new DeviceApp(packageInfo.packageName
                    , String.valueOf(packageInfo.versionCode)
                    , packageInfo.versionName
            );
            deviceApps.add(deviceApp);
        }

    }

    @Override
    public void onResume() {
        // Example: the first resume only sets isDetail; after a confirmed uninstall the system
        // screen covers the activity, and the resume on returning finds isClick true and goes
        // back.
        if (!isDetail) {
            isDetail = true;
        } else if (sharedObject.isClick) {
            // Back from the installer or uninstaller that an action opened.
            sharedObject.mActivity.onBackPressed();

        }
        // Runs on every path, including after onBackPressed.
        super.onResume();
    }

}
