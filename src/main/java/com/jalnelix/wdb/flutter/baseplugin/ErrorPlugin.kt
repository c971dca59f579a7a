/*
 * Passes Dart error reports to native code. A channel call named onDartError is turned into a
 * local broadcast with action ACTION_DART_ERROR and an "exception" string extra. The channel uses
 * the default standard codec, so the arguments arrive as a Map instead of a JSONObject.
 */
package com.jalnelix.wdb.flutter.baseplugin

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ErrorPlugin(val context: Context) : SafeMethodCallHandler() {
    companion object {
        const val ACTION_FRAMEWORK_ERROR = "com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin.onFrameworkError"
        const val ACTION_DART_ERROR = "com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin.onDartError"

        private const val CHANNEL_NAME = "wdb_error_plugin"

        private lateinit var sChannel: MethodChannel

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // No codec is given here, so the standard message codec applies, unlike the JSON
            // channels of the sibling plugins.
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME)
            sChannel.setMethodCallHandler(ErrorPlugin(registrar.context()))
        }
    }

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when(call.method) {
            "onDartError" -> {
                // The cast fails if the arguments are not a map. A missing exception entry becomes
                // null and is then sent as "".
                val exception = (call.arguments as Map<String, *>)["exception"] as String?
                dispatchDartError(exception ?: "")
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun dispatchDartError(exception: String) {
        // Local broadcasts reach only receivers registered in this app's process for
        // ACTION_DART_ERROR.
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val intent = Intent().apply {
            action = ACTION_DART_ERROR
            // Receivers read the message from the "exception" extra, which is always a non-null
            // string here.
            putExtra("exception", exception)
        }
        localBroadcastManager.sendBroadcast(intent)
    }
}
