/*
 * Answers isAppDebug over a JSON-codec channel by testing FLAG_DEBUGGABLE in the application's
 * ApplicationInfo flags. The answer is computed on the first call and then reused from isDebug.
 * Any other method name gets notImplemented.
 */
package com.jalnelix.wdb.flutter.baseplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class DebugPlugin private constructor (private val context: Context): SafeMethodCallHandler() {
    companion object {
        private const val CHANNEL_NAME = "wdb_native_debug_channel"
        private lateinit var sChannel: MethodChannel
        @JvmStatic fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE)
            sChannel.setMethodCallHandler(DebugPlugin(registrar.context()))
        }
    }

    /**
     * null means not computed yet; checkDebug fills this in once, and every later call returns the
     * cached value.
     */
    private var isDebug: Boolean? = null
    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when(call.method) {
            "isAppDebug" -> {
                result.success(checkDebug())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun checkDebug() : Boolean {
        if (isDebug == null) {
            val info = context.applicationInfo
            // A null applicationInfo counts as not debuggable. Otherwise the FLAG_DEBUGGABLE bit
            // decides: if it is set in flags, the masked value is nonzero and the result is true.
            isDebug = info != null && 0 != (info.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        }
        return isDebug!!
    }
}
