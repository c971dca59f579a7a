/*
 * Bridges a config store to Dart over a JSON-codec method channel. getConfig replies
 * asynchronously from the store's load callback. The add and remove calls share listenerMap so
 * that each config key has at most one change listener. Each change is pushed back to Dart as
 * onConfigChanged on the same static channel. registerWith must run first, because
 * sendConfigChange reads sChannel.
 */
package com.jalnelix.wdb.flutter.baseplugin

import android.content.Context
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import com.weidian.configcenter.ConfigCenter
import com.weidian.configcenter.OnValueLoadedListener
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

class ConfigPlugin private constructor(private val context: Context): SafeMethodCallHandler() {
    companion object {
        private const val CHANNEL_NAME = "wdb_native_config_channel"
        /**
         * lateinit: any use before registerWith throws UninitializedPropertyAccessException, and
         * each registerWith call replaces the channel.
         */
        private lateinit var sChannel : MethodChannel

        @JvmStatic fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE)
            sChannel.setMethodCallHandler(ConfigPlugin(registrar.context()))
        }
    }

    /**
     * Maps a config key to its registered listener so that a repeated add is skipped and a remove
     * can find the same object to unregister.
     */
    private val listenerMap = HashMap<String, ConfigCenter.OnConfigChangedListener>()

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when(call.method) {
            "getConfig" -> {
                val arg = call.arguments
                // With the JSON codec, a map argument from Dart arrives as a JSONObject, so any
                // other shape gets error code "-1" instead of a result.
                if (arg !is JSONObject) {
                    result.error("-1", "getConfig argument must be json object", null)
                    return
                }
                // A missing or non-string configName becomes "" instead of an error.
                val config = arg.opt("configName") as? String ?: ""
                ConfigCenter.getInstance()
                    .getConfig(context, config, String::class.java, object : OnValueLoadedListener<String> {
                        // The reply is sent only when the store calls back, and a null value
                        // reaches Dart as "".
                        override fun onValueLoaded(configRet: String?) {
                            result.success(configRet ?: "")
                        }
                    })
            }
            "addConfigChangedListener" -> {
                // These casts throw if the arguments are not an object or key is not a string, and
                // JSONObject.get throws JSONException when key is missing.
                val args = call.arguments as JSONObject
                val key = args.get("key") as String
                var listener = listenerMap[key]
                // When a listener already exists for this key, nothing is registered again, but
                // the call still succeeds.
                if (listener == null) {
                    listener = object : ConfigCenter.OnConfigChangedListener {
                        // This key parameter shadows the outer one, so the key reported by the
                        // store is the one sent to Dart.
                        override fun configChanged(key: String, value: Any?) {
                           sendConfigChange(key, value)
                        }
                    }
                    listenerMap[key] = listener
                    ConfigCenter.getInstance().addConfigChangedListener(context, key, listener)
                }

                result.success(null)
            }
            "removeConfigChangedListener" -> {
                val args = call.arguments as JSONObject
                val key = args.get("key") as String
                // Removing an unknown key returns null, so a repeated remove succeeds without
                // touching the store.
                val listener = listenerMap.remove(key)
                if (listener != null) {
                    ConfigCenter.getInstance().removeConfigChangedListener(context, listener)
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun sendConfigChange(key: String, value: Any?) {
        val map = HashMap<String, String>()
        map["key"] = key
        // Dart always receives a string: the integer 3 arrives as "3", and null arrives as "".
        val valueStr = when(value){
            is String -> {
                value
            }
            else -> {
                value?.toString() ?: ""
            }
        }
        map["value"] = valueStr
        // Sent as a one-way call with no result callback, so Dart's reply is ignored.
        sChannel.invokeMethod("onConfigChanged", map)
    }
}
