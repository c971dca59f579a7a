/*
 * Working replacement for the app's router (com.koudai.nav): builds a VIEW Intent for a URL
 * within the app's package, runs the registered preprocessors (false cancels) and starts it.
 */
package com.koudai.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Nav {

    private static final List<NavPreprocessor> preprocessors = new CopyOnWriteArrayList<>();

    private final Context context;

    private int requestCode = -1;

    private Bundle extras;

    private Nav(Context context) {
        this.context = context;
    }

    public static void registerPreprocessor(NavPreprocessor preprocessor) {
        preprocessors.add(preprocessor);
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public Nav forResult(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Nav withExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /** Returns false when a preprocessor cancelled the navigation. */
    public boolean toUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        for (NavPreprocessor preprocessor : preprocessors) {
            if (!preprocessor.beforeNavTo(intent)) {
                return false;
            }
        }
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    public interface NavPreprocessor {
        boolean beforeNavTo(Intent intent);
    }
}
