/*
 * Keeps one Activity in a static field, readable and writable from anywhere.
 */
package com.pelrotia.store.utils;

import android.app.Activity;

public class SystemUtil {
    public static Activity activity;
}
