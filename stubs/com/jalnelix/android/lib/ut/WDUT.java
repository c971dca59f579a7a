/* Stand-in for the analytics library: writes each event with all its fields to logcat. */
package com.jalnelix.android.lib.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.api.UTEventInfo;

import org.json.JSONObject;

public final class WDUT {

    public static final String TAG = "WDUT";

    private WDUT() {
    }

    public static void trackEvent(UTEventInfo eventInfo) {
        Log.i(TAG, eventInfo.toString());
    }

    public static void trackClickEvent(String value, JSONObject properties, String module) {
        Log.i(TAG, "click value=" + value + " properties=" + properties + " module=" + module);
    }
}
