/*
 * Lets Dart read and set the traffic-save flag on the WdImage singleton over a standard-codec
 * channel. The plugin keeps no state of its own: each call reads or writes the singleton directly.
 * Unknown method names get notImplemented.
 */
package com.jalnelix.wdb.flutter.baseplugin

import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import com.weidian.wdimage.imagelib.WdImage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ImagePlugin : SafeMethodCallHandler() {
    companion object {
        private const val CHANNEL_NAME = "wdb_native_img_channel"
        private lateinit var sChannel: MethodChannel
        @JvmStatic fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME)
            sChannel.setMethodCallHandler(ImagePlugin())
        }
    }

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when (call.method) {
            "isTrafficSaveEnable" -> {
                // Returns the singleton's current flag as a Boolean.
                result.success(WdImage.getInstance().isTrafficSaveEnable)
            }
            "setTrafficSaveEnable" -> {
                (call.arguments as Boolean?)?.let {
                    // Only a non-null Boolean is applied. A null argument leaves the flag
                    // unchanged but still gets a success reply, and a non-Boolean argument makes
                    // the cast throw.
                    WdImage.getInstance().isTrafficSaveEnable = it
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
