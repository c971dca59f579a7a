/*
 * Forwards "Thor.api" calls from Flutter to ThorManager. The JSON argument is copied into a
 * ThorBuilder and the request runs asynchronously. Both success and failure answer with
 * result.success carrying a status map, so Dart tells them apart by its code, not by a channel
 * error. registerWith must run before any call, since it creates the channel and attaches a new
 * handler. Any other method name gets notImplemented.
 */
package com.jalnelix.wdb.flutter.baseplugin

import com.jalnelix.android.lib.protocol.thor.ThorBuilder
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

class ThorPlugin : SafeMethodCallHandler() {

    companion object {
        private lateinit var sChannel : MethodChannel
        private const val CHANNEL_NAME = "wdb_native_thor_channel"

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE)
            sChannel.setMethodCallHandler(ThorPlugin())
        }
    }

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when (call.method) {
            "Thor.api" -> {
                // Checked up front so a non-object argument yields error "-1" instead of the cast
                // below throwing.
                if (call.arguments !is JSONObject) {
                    result.error("-1", "Thor.api channel argument is not JSONObject", null)
                    return
                }
                val arg = call.arguments as JSONObject
                val thorBuilder = ThorBuilder.newThorBuilder()
                thorBuilder.setCallbackOnUI(true)
                // scope, name and version are required: a missing key makes get throw, and a
                // non-string value, such as a numeric version 2 or JSON null, fails the cast.
                thorBuilder.setScope(arg.get("scope") as String)
                thorBuilder.setName(arg.get("name") as String)
                thorBuilder.setVersion(arg.get("version") as String)
                // encrypt and auth default to true when the key is absent or holds null.
                thorBuilder.setEncrypt((arg.opt("encrypt") as? Boolean) ?: true)
                // request must be a nested JSON object; any other type makes the cast throw before
                // the call is sent.
                thorBuilder.setRequest(BasePluginUtil.jsonToMap(arg.get("request") as JSONObject))
                thorBuilder.setAuth((arg.opt("auth") as? Boolean) ?: true)
                // The callback is typed to String, so the raw response text goes to Dart unparsed
                // in "data".
                ThorManager.getInstance().executeAPIAsync(thorBuilder, object : ThorCallback<String>() {
                    override fun onSuccess(status: ThorStatus, ret: String?) {
                        val hashMap = HashMap<String, Any?>()
                        hashMap.put("code", status.code)
                        hashMap.put("subCode", status.subCode)
                        hashMap.put("message", status.message)
                        hashMap.put("description", status.description)
                        hashMap.put("traceId", status.traceId)
                        hashMap.put("data", ret)
                        result.success(hashMap)
                    }
                    // Same keys as the success map except "data", so Dart must rely on code and
                    // subCode to spot a failure.
                    override fun onFailure(e: ThorException) {
                        val hashMap = HashMap<String, Any?>()
                        hashMap.put("code", e.code)
                        hashMap.put("subCode", e.subCode)
                        hashMap.put("message", e.message)
                        hashMap.put("description", e.description)
                        hashMap.put("traceId", e.traceId)
                        result.success(hashMap)
                    }
                })
            }
            else -> {
                result.notImplemented()
            }
        }
    }


}
