/* Replacement for the app's stored values: they live in the app's preferences. */
package com.koudai.weidian.buyer.util;

import android.content.Context;

public final class FileUtil {

    public static final String PREFS_NAME = "file_util_values";

    private FileUtil() {
    }

    public static void clearValue(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
