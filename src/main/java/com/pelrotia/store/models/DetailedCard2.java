/*
 * Serializable so that a card can travel as the "json" Intent extra the detail page reads back.
 * Its fields use the same JSON names as Apps, with "package" mapped onto packageName.
 */
package com.pelrotia.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the detail page reads of a card.
 */
public class DetailedCard2 implements Serializable {

    private String title;
    private String version;
    private String version_code;
    @SerializedName("package")
    private String packageName;
    private String apk;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApk() {
        return apk;
    }

    public String getIcon() {
        return icon;
    }
}
