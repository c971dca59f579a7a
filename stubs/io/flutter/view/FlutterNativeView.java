/*
 * Stand-in for the running Flutter engine (the Dart code and its engine are not part of this
 * module and cannot run on the JVM). One engine is shared by all pages: it keeps the native
 * handler and the Dart side's handler of each channel and carries calls both ways, answering
 * notImplemented where the other side has no handler. Whoever plays the Dart side (the start
 * example, a test) registers its handlers with setDartHandler, calls native code with callNative
 * and reports the first frame with reportFirstFrame. The engine stops with its last view.
 */
package io.flutter.view;

import android.content.Context;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FlutterNativeView implements BinaryMessenger, PluginRegistry {

    private static FlutterNativeView running;

    private final Context appContext;

    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();

    private final Map<String, MethodCodec> codecs = new HashMap<>();

    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    private final Set<FlutterView> views = new HashSet<>();

    private FlutterView attachedView;

    /** Starts the engine; throws when Flutter was not initialized. */
    public FlutterNativeView(Context context) {
        Flutter.ensureInitializationComplete();
        appContext = context.getApplicationContext();
        running = this;
    }

    /** The running engine, or null. */
    public static FlutterNativeView getRunning() {
        return running;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return FlutterNativeView.this;
            }

            @Override
            public Context context() {
                return appContext;
            }
        };
    }

    @Override
    public void setMessageHandler(String channel, MethodCodec codec, MethodChannel.MethodCallHandler handler) {
        nativeHandlers.put(channel, handler);
        codecs.put(channel, codec);
    }

    @Override
    public void send(String channel, MethodCodec codec, MethodCall call, MethodChannel.Result reply) {
        deliver(dartHandlers.get(channel), codec, call, reply);
    }

    /** The Dart side's handler of a channel; null removes it. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** A call from the Dart side to the native handler of the channel. */
    public void callNative(String channel, String method, Object arguments, MethodChannel.Result reply) {
        deliver(nativeHandlers.get(channel), codecs.get(channel), new MethodCall(method, arguments), reply);
    }

    /** The Dart side has drawn its first frame into the attached view. */
    public void reportFirstFrame() {
        if (attachedView != null) {
            attachedView.onFirstFrame();
        }
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, final MethodCodec codec, MethodCall call,
                                final MethodChannel.Result reply) {
        if (handler == null) {
            if (reply != null) {
                reply.notImplemented();
            }
            return;
        }
        // Calls and replies run synchronously on the caller's thread; in Flutter they cross to the
        // Dart side and replies arrive later.
        handler.onMethodCall(new MethodCall(call.method, codec.transfer(call.arguments)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (reply != null) {
                    reply.success(codec.transfer(result));
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (reply != null) {
                    reply.error(errorCode, errorMessage, codec.transfer(errorDetails));
                }
            }

            @Override
            public void notImplemented() {
                if (reply != null) {
                    reply.notImplemented();
                }
            }
        });
    }

    void attach(FlutterView view) {
        views.add(view);
        attachedView = view;
    }

    void detach(FlutterView view) {
        if (attachedView == view) {
            attachedView = null;
        }
    }

    boolean isAttached(FlutterView view) {
        return attachedView == view;
    }

    void destroy(FlutterView view) {
        detach(view);
        views.remove(view);
        if (views.isEmpty() && running == this) {
            running = null;
        }
    }
}
