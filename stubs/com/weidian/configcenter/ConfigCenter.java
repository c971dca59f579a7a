/*
 * Working replacement for the remote config client: the string values are kept in one
 * SharedPreferences file of the app; writing a key there sets or changes that config, and a
 * change calls that key's listeners with the new value (null when removed).
 */
package com.weidian.configcenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class ConfigCenter {

    public static final String PREFS_NAME = "config_center";

    private static final ConfigCenter INSTANCE = new ConfigCenter();

    // Held here: SharedPreferences holds its listeners weakly.
    private final Map<OnConfigChangedListener, SharedPreferences.OnSharedPreferenceChangeListener> listeners =
            new HashMap<>();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public <T> T getConfigSync(Context context, String key, Class<T> type) {
        Object value = prefs(context).getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public <T> void getConfig(Context context, String key, Class<T> type, OnValueLoadedListener<T> listener) {
        listener.onValueLoaded(getConfigSync(context, key, type));
    }

    public synchronized void addConfigChangedListener(Context context, final String key,
                                                      final OnConfigChangedListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (prefs, changed) -> {
            if (key.equals(changed)) {
                listener.configChanged(key, prefs.getAll().get(key));
            }
        };
        listeners.put(listener, prefsListener);
        prefs(context).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public synchronized void removeConfigChangedListener(Context context, OnConfigChangedListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener prefsListener = listeners.remove(listener);
        if (prefsListener != null) {
            prefs(context).unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    public interface OnConfigChangedListener {
        void configChanged(String configKey, Object config);
    }
}
