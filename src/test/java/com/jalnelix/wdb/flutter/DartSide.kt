/*
 * Lets a test act as the Dart code of the running engine in both directions. `call` passes each
 * outgoing call to the engine together with a fresh `Reply`, which records the single outcome it
 * receives. Every handler set through `handle` writes into the one shared `received` list.
 */
package com.jalnelix.wdb.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterNativeView

/**
 * Plays the Dart side of the running engine: calls native channels, keeps each reply, and
 * answers the engine's calls on a channel with `answer`, keeping the calls it got.
 */
class DartSide(val engine: FlutterNativeView = FlutterNativeView.getRunning()!!) {

    /**
     * Only the kind of outcome and its value are kept; `error` keeps just the code, not the
     * message or details.
     */
    class Reply : MethodChannel.Result {
        var replied = false
        var value: Any? = null
        var errorCode: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            replied = true
            value = result
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            replied = true
            this.errorCode = errorCode
        }

        override fun notImplemented() {
            replied = true
            notImplemented = true
        }

        /**
         * Branches are tested in order, so a reply after `success(3)` prints "success 3" and one
         * never answered prints "(no reply yet)".
         */
        override fun toString() = when {
            !replied -> "(no reply yet)"
            notImplemented -> "notImplemented"
            errorCode != null -> "error $errorCode"
            else -> "success $value"
        }
    }

    val received = ArrayList<MethodCall>()

    fun call(channel: String, method: String, arguments: Any? = null): Reply =
        Reply().also { engine.callNative(channel, method, arguments, it) }

    /**
     * The call is added to `received` before `answer` runs. Whatever `answer` returns, null
     * included, goes back as a success, so this side never answers with an error or
     * `notImplemented`.
     */
    fun handle(channel: String, answer: (MethodCall) -> Any?) {
        engine.setDartHandler(channel) { call, result ->
            received.add(call)
            result.success(answer(call))
        }
    }
}
