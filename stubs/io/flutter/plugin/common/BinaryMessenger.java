/*
 * Stand-in for Flutter's BinaryMessenger: here it carries decoded method calls, not bytes,
 * between the native side and the Dart side of one engine (io.flutter.view.FlutterNativeView).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a call from the native side to the Dart side's handler of the channel. */
    void send(String channel, MethodCodec codec, MethodCall call, MethodChannel.Result reply);

    /** Sets the native handler of the channel; null removes it. */
    void setMessageHandler(String channel, MethodCodec codec, MethodChannel.MethodCallHandler handler);
}
