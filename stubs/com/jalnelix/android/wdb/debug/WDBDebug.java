/* Stand-in for the app's debug module: starts its debug page (not part of this module). */
package com.jalnelix.android.wdb.debug;

import android.content.Context;
import android.content.Intent;

public final class WDBDebug {

    public static final String ACTION_DEBUG = "com.jalnelix.android.wdb.debug.DEBUG";

    private WDBDebug() {
    }

    public static void toDebug(Context context) {
        context.startActivity(new Intent(ACTION_DEBUG).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
