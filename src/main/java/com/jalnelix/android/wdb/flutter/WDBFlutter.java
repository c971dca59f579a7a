/*
 * Decides at navigation time whether one fixed settings URI is rewritten to a Flutter route. init
 * runs once: it warms up the Flutter engine on the main thread, registers a Nav preprocessor
 * holding the route table, listens for local error broadcasts, subscribes to the "Flutter" config
 * key and then loads that key off-thread. The preprocessor reads shared static flags on each
 * navigation: two error flags set by the receivers, the config enable flag written by
 * updateConfig, and a debug override.
 */
package com.jalnelix.android.wdb.flutter;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.koudai.nav.Nav;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin;
import com.weidian.configcenter.ConfigCenter;
import com.weidian.framework.annotation.Export;

import io.flutter.facade.Flutter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Export
public class WDBFlutter {

    private static final String FLUTTER_CONFIG_KEY = "Flutter";

    private static volatile boolean hasDartError = false;

    private static volatile boolean hasFrameworkError = false;

    private static volatile boolean isFlutterConfigEnable = false;

    private static AtomicBoolean isInit = new AtomicBoolean(false);

    // -1为不设置，0为强制disable，1为强制enable
    private static AtomicInteger debugForceEnable = new AtomicInteger(-1);

    /**
     * Stores the override as an int: null becomes -1 (no override), true becomes 1 and false
     * becomes 0.
     */
    public static void setDebugForceEnable(@Nullable Boolean enable) {
        if (enable == null) {
            debugForceEnable.set(-1);
        } else {
            debugForceEnable.set(enable ? 1 : 0);
        }
    }

    /**
     * Reverses the setter's mapping, so -1 yields null and the preprocessor falls back to the
     * config and error flags.
     */
    @Nullable
    public static Boolean isDebugForceEnable() {
        Boolean v = null;
        switch (debugForceEnable.get()) {
            case -1:
                v = null;
                break;
            case 0:
                v = false;
                break;
            case 1:
                v = true;
                break;
        }
        return v;

    }

    /**
     * Set by any local broadcast with the Dart error action. Nothing shown resets it, so once an
     * error arrives the swap stays off for the rest of the process.
     */
    private static BroadcastReceiver dartErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hasDartError = true;
        }
    };

    private static BroadcastReceiver frameworkErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hasFrameworkError = true;
        }
    };

    /**
     * Holds the most recently parsed config and is written only inside the synchronized
     * updateConfig.
     */
    @Nullable
    private static WDBFlutterConfig lastConfig;


    public static void init(final Application application) {
        // compareAndSet makes repeated or concurrent calls register the preprocessor, receivers
        // and listener only once.
        if (isInit.compareAndSet(false, true)) {
            // 提前初始化FlutterMain
            preInitFlutter(application);
            // 本地预处理Flutter路由: url+query -> url+query
            final Map<String, String> urlIntercept = new HashMap<>();
            urlIntercept.put("weidianbuyer://wdb/settings", "weidianbuyer://wdb/flutter?flutterRoute=wdb_settings&spm=set");
            Nav.registerPreprocessor(new Nav.NavPreprocessor() {
                @Override
                public boolean beforeNavTo(Intent intent) {
                    Uri uri = intent.getData();
                    String currentUri = uri == null ? "" : uri.toString();
                    // Matches the whole URI string exactly, so the settings URI with any extra
                    // query or fragment misses the table and navigates unchanged.
                    String swapRoute = urlIntercept.get(currentUri);
                    if (swapRoute != null) { // 不为空需要进行前置处理
                        // The debug override takes priority: true always swaps, while false never
                        // swaps and also skips the tracking event.
                        Boolean forceEnable = isDebugForceEnable();
                        if (forceEnable != null) {
                            if (forceEnable) {
                                intent.setData(Uri.parse(swapRoute));
                            }
                        } else {
                            // Example: with config enabled and no errors, the URI is swapped. With
                            // config disabled, an event with arg1 "0" is tracked and the original
                            // URI is kept. Until the initial config load finishes the enable flag
                            // is false, so early navigations stay on the original URI.
                            if (hasDartError || !isFlutterConfigEnable || hasFrameworkError) { // 存在Flutter错误或者配置为不开放
                                WDUT.trackEvent(UTEventInfo.newBuilder()
                                        .setEventId(3132)
                                        .setPage(currentUri)
                                        .setArg1(isFlutterConfigEnable ? "1" : "0")
                                        .setArg2(hasDartError ? "1" : "0")
                                        .setArg3(hasFrameworkError ? "1" : "0")
                                        .build());
                            } else {
                                intent.setData(Uri.parse(swapRoute));
                            }
                        }
                    }
                    // Returns true in every branch; the only change made here is to the intent's
                    // data.
                    return true;
                }
            });
            // 监听error广播
            registerReceiver(application);
            // 配置中心监听
            registerFlutterConfig(application);
            // 初始化加载配置
            VExecutorManager.INSTANCE.computation().submit(new Runnable() {
                @Override
                public void run() {
                    // The blocking getConfigSync call runs on the computation executor, not on the
                    // thread that called init.
                    initFlutterConfig(application);
                }
            });
        }
    }

    private static void registerFlutterConfig(Context context) {
        ConfigCenter.getInstance().addConfigChangedListener(context, FLUTTER_CONFIG_KEY, new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String configKey, Object config) {
                // 当前只有string的主键方式
                if (config instanceof String) {
                    // A String config is parsed; anything else passes null, which turns the enable
                    // flag off.
                    updateConfig((String) config);
                } else {
                    updateConfig(null);
                }
            }
        });
    }

    private static void initFlutterConfig(Context context) {
        String config = ConfigCenter.getInstance().getConfigSync(context, FLUTTER_CONFIG_KEY, String.class);
        updateConfig(config);
    }

    /**
     * Synchronized so that the listener callback and the initial load cannot interleave writes. An
     * empty or null json disables the swap. A parse that returns null leaves the enable flag at
     * its previous value.
     */
    private static synchronized void updateConfig(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            isFlutterConfigEnable = false;
        } else {
            lastConfig = JSON.parseObject(json, WDBFlutterConfig.class);
            if (lastConfig != null) {
                isFlutterConfigEnable = lastConfig.isEnable();
            }
        }
    }

    private static void registerReceiver(Context context) {
        IntentFilter dartErrorFilter = new IntentFilter(ErrorPlugin.ACTION_DART_ERROR);
        // Both receivers are registered with LocalBroadcastManager, so only in-process broadcasts
        // set the error flags.
        LocalBroadcastManager.getInstance(context).registerReceiver(dartErrorReceiver, dartErrorFilter);
        IntentFilter frameworkErrorFilter = new IntentFilter(ErrorPlugin.ACTION_FRAMEWORK_ERROR);
        LocalBroadcastManager.getInstance(context).registerReceiver(frameworkErrorReceiver, frameworkErrorFilter);
    }

    private static void preInitFlutter(final Application application) {
        // Engine initialization runs on the main looper, directly if the caller is already there
        // and otherwise posted, so init can be called from any thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            safeInitFlutterEngine(application);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    safeInitFlutterEngine(application);
                }
            });
        }
    }

    private static void safeInitFlutterEngine(Application application) {
        try {
            // Any Throwable is swallowed, so a failed warm-up does not stop init, and the route
            // swap still depends only on the config, error and override flags.
            Flutter.startInitialization(application);
        } catch (Throwable throwable) {
            // 初始化失败时忽略
        }
    }
}
