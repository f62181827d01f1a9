/*
 * Gson fills these fields from the server's app list; all but sort are kept as strings, and
 * compareTo orders apps by ascending sort.
 */
package com.pelrotia.store.models;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the store server's list, ordered by its sort value.
 */
public class Apps implements Comparable<Apps> {

    private String id;
    private String version;
    private String version_code;
    private String title;
    /**
     * "package" is a Java keyword, so the JSON key is mapped onto packageName.
     */
    @SerializedName("package")
    private String packageName;
    private String category;
    private String apk;
    private String icon;
    /**
     * Stays 0 when the JSON has no sort, which puts such an app before one with sort 1.
     */
    private int sort;
    private String status;
    private String recommended;
    private String creation_time;
    private String update_time;
    @SerializedName("localDescription")
    private String mLocalDescription;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }

    public String getApk() {
        return apk;
    }

    public String getIcon() {
        return icon;
    }

    public int getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public String getRecommended() {
        return recommended;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getmLocalDescription() {
        return mLocalDescription;
    }

    @Override
    public int compareTo(Apps other) {
        // Integer.compare avoids the overflow that subtracting the two sorts could cause; apps
        // with equal sort compare as 0.
        return Integer.compare(sort, other.sort);
    }
}
