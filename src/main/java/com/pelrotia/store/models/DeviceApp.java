/*
 * Holds an installed package's name, version code and version name, all as strings fixed at
 * construction; keeping the code as text matches how Apps keeps version_code.
 */
package com.pelrotia.store.models;

/**
 * A package installed on the device.
 */
public class DeviceApp {

    private String packageName;
    private String versionCode;
    private String versionName;

    public DeviceApp(String packageName, String versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
