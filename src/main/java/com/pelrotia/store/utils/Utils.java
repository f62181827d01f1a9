package com.pelrotia.store.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    /**
     * The device type sent to the server: "tv" on a television, else "mobile".
     */
    public static String getType(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "tv";
        }
        return "mobile";
    }
}
