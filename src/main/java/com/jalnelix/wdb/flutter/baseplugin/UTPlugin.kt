/*
 * Receives analytics calls from Flutter over a JSON-codec method channel and forwards them to
 * WDUT. Each supported method reads its fields from the JSONObject argument, reports the event,
 * and answers success with null. Any other method name falls through to notImplemented.
 */
package com.jalnelix.wdb.flutter.baseplugin

import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

class UTPlugin : SafeMethodCallHandler() {
    override fun onSafeMethodCall(methodCall: MethodCall, safeResult: SafeResult) {
        when (methodCall.method) {
            "trackEvent" -> {
                // The cast holds because the channel is built with JSONMethodCodec. Missing keys
                // fall back to the opt defaults, so eventId becomes -1 and success becomes true
                // when they are absent.
                val args = methodCall.arguments as JSONObject
                val eventInfo = UTEventInfo.newBuilder()
                    .setEventId(args.optInt("eventId", -1))
                    .setPage(args.optString("page"))
                    .setArg1(args.optString("arg1"))
                    .setArg2(args.optString("arg2"))
                    .setArg3(args.optString("arg3"))
                    .setArgs(args.optJSONObject("args"))
                    .setSuccess(args.optBoolean("success", true))
                    .setModule(args.optString("module"))
                    .build()
                WDUT.trackEvent(eventInfo)
                safeResult.success(null)
                // Returning here keeps the notImplemented call below for unknown method names
                // only.
                return
            }
            "trackClickEvent" -> {
                val args = methodCall.arguments as JSONObject
                WDUT.trackClickEvent(args.optString("value"), args.optJSONObject("properties"), args.optString("module"))
                safeResult.success(null)
                return
            }
            else -> {
            }
        }
        safeResult.notImplemented()
    }

    companion object {
        private const val CHANNEL_NAME = "wdb_native_ut_channel"
        /**
         * Set by registerWith, and each later call replaces the previous channel.
         */
        private lateinit var sChannel: MethodChannel

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE)
            sChannel.setMethodCallHandler(UTPlugin())
        }
    }
}
