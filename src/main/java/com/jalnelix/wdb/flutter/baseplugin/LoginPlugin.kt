/*
 * Bridges login state and login actions to Flutter over a JSON method channel. onSafeMethodCall
 * maps each incoming method name to a WdLogin call and answers through SafeResult, either at once
 * or later from a WdLogin callback. registerWith must run first, because it sets the shared static
 * sChannel and creates the handler instance. That instance's init registers login and logout
 * processors with WdLogin, and these push onLogin and onLogout back over sChannel while the
 * matching flag that Flutter toggles with the add/remove listener methods is set. Login and
 * register pages open for a result through a page looked up in FlutterStackManager.
 */
package com.jalnelix.wdb.flutter.baseplugin

import com.jalnelix.android.lib.wdaccount.core.model.ACException
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface
import com.jalnelix.flutter.lib.stackmanager.FlutterStackManager
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import com.jalnelix.login.WdLogin
import com.jalnelix.login.model.response.LoginResponse
import com.jalnelix.login.processor.LogoutProcessor
import com.jalnelix.login.processor.PostProcessor
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

/**
 * Desc: 登录模块插件，向Flutter侧提供登录状态、用户信息及登录登出相关操作
 */
class LoginPlugin private constructor() : SafeMethodCallHandler() {

    companion object {

        private lateinit var sChannel : MethodChannel
        private const val CHANNEL_NAME = "wdb_native_login_channel"

        /**
         * Each call replaces sChannel and builds another LoginPlugin, whose init registers one
         * more pair of processors with WdLogin.
         */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            sChannel = MethodChannel(registrar.messenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE)
            sChannel.setMethodCallHandler(LoginPlugin())
        }
    }

    /**
     * Both flags start false, so no onLogin or onLogout events are sent until Flutter opts in.
     */
    var loginListen = false
    var logoutListen = false

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when (call.method) {
            "isLogin" -> {
                result.success(WdLogin.getInstance().isLogin)
            }
            "getUserInfo" -> {
                result.success(getUserInfoMap(WdLogin.getInstance().userInfo))
            }
            "getAccessToken" -> {
                result.success(WdLogin.getInstance().accessToken)
            }
            "getRefreshToken" -> {
                result.success(WdLogin.getInstance().refreshToken)
            }
            "refreshToken" -> {
                // Both outcomes reply with result.success, so Dart checks "success" rather than
                // catching a channel error; a null exception yields {success:false, code:-1,
                // subCode:0, message:"", description:""}.
                WdLogin.getInstance().refreshToken(object : ACRequestInterface {
                    override fun onRequestSuccess() {
                        val hashMap = HashMap<String, Any>()
                        hashMap.put("success", true)
                        result.success(hashMap)
                    }

                    override fun onRequestFail(e: ACException?) {
                        val hashMap = HashMap<String, Any>()
                        hashMap.put("success", false)
                        hashMap.put("code", e?.code ?: -1)
                        hashMap.put("subCode", e?.subCode ?: 0)
                        hashMap.put("message", e?.message ?: "")
                        hashMap.put("description", e?.description ?: "")
                        result.success(hashMap)
                    }
                })
            }
            "logout" -> {
                // While logged in, the reply waits for WdLogin to report logout success through a
                // one-off processor that unregisters itself; it is registered before logout() so
                // an immediate callback is not missed, and the long-lived logoutListener fires as
                // well.
                if (WdLogin.getInstance().isLogin) {
                    val listener = object : LogoutProcessor {
                        override fun logoutSuccessProcess() {
                            result.success(null)
                            WdLogin.getInstance().unRegisterLogoutProcessor(this)
                        }
                    }
                    WdLogin.getInstance().registerLogoutProcessor(listener)
                    WdLogin.getInstance().logout()
                } else {
                    // When not logged in, logout() is still called, but the reply is sent at once
                    // instead of waiting for a callback.
                    WdLogin.getInstance().logout()
                    result.success(null)
                }
            }
            "toLoginPage" -> {
                // Arguments must be a JSONObject, otherwise this cast throws; a missing or null
                // routeName means the current page.
                val para = call.arguments as JSONObject
                val routeName : String? = para.opt("routeName") as? String
                val curPage = if (routeName == null) {
                    FlutterStackManager.getInstance().curNativePage
                } else {
                   FlutterStackManager.getInstance().getNativePageByRouteName(routeName)
                }
                // An unknown routeName, or no current native page, is answered with error "-1" and
                // nothing opens.
                if (curPage == null) {
                    result.error("-1", "No active page found", null)
                   return
                }
                // No reply is sent here; result is handed to the page, and the returned request
                // code is what links the login page's result back to it.
                val requestCode = curPage.setNewPageResultChannel(result)
                WdLogin.getInstance().jumpToLoginPageForResult(curPage.getContext(), requestCode)
            }
            "toRegisterPage" -> {
                val para = call.arguments as JSONObject
                // Same argument rules as toLoginPage: a non-JSONObject argument throws.
                val routeName : String? = para.opt("routeName") as? String
                val curPage = if (routeName == null) {
                    FlutterStackManager.getInstance().curNativePage
                } else {
                    FlutterStackManager.getInstance().getNativePageByRouteName(routeName)
                }
                if (curPage == null) {
                    result.error("-1", "No active page found", null)
                    return
                }
                // Same deferred reply as toLoginPage, but the register page is opened with the
                // code.
                val requestCode = curPage.setNewPageResultChannel(result)
                WdLogin.getInstance().jumpToRegisterPageForResult(curPage.getContext(), requestCode)
            }
            "addLoginListener" -> {
                // Only flips the flag, because the processors were already registered in init;
                // they just check it before sending.
                loginListen = true
                result.success(null)
            }
            "addLogoutListener" -> {
                logoutListen = true
                result.success(null)
            }
            "removeLoginListener" -> {
                loginListen = false
                result.success(null)
            }
            "removeLogoutListener" -> {
                logoutListen = false
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Null text fields, or a null info or user object, become "", so Dart always receives strings
     * for those keys; isBindWeChat passes through unchanged, and the keys, headImrUrl included,
     * must match the Dart side exactly.
     */
    private fun getUserInfoMap(loginResponse: LoginResponse) : Map<String, Any?> {
        val ret = HashMap<String, Any?>()
        ret["id"] = loginResponse.userId ?: ""
        ret["sellerId"] = loginResponse.sellerId ?: ""
        ret["name"] = loginResponse.info?.nickName ?: ""
        ret["gender"] = loginResponse.info?.gender ?: ""
        ret["headImrUrl"] = loginResponse.info?.headImgUrl ?: ""
        ret["birthday"] = loginResponse.info?.birthday ?: ""
        ret["introduction"] = loginResponse.info?.introduction ?: ""
        ret["qqHeadImgUrl"] = loginResponse.info?.qqHeadImgUrl ?: ""
        ret["qqName"] = loginResponse.info?.qqNickName ?: ""
        ret["wxHeadImgUrl"] = loginResponse.info?.wxHeadImgUrl ?: ""
        ret["wxName"] = loginResponse.info?.wxNickName ?: ""
        ret["phoneCode"] = loginResponse.user?.code ?: ""
        ret["phoneNumber"] = loginResponse.user?.phone ?: ""
        ret["isBindWeChat"] = loginResponse.isBindWechat
        return ret
    }

    /**
     * Called with the LoginResponse of a completed login and sends it as {"userInfo": <map from
     * getUserInfoMap>}.
     */
    private val loginListener = PostProcessor {
        if (loginListen) {
            sChannel.invokeMethod("onLogin", hashMapOf("userInfo" to getUserInfoMap(it)))
        }
    }

    /**
     * Sends onLogout with no arguments.
     */
    private val logoutListener = object : LogoutProcessor {
        override fun logoutSuccessProcess() {
            if (logoutListen) {
                sChannel.invokeMethod("onLogout", null)
            }
        }
    }

    /**
     * Runs after the two property initializers above, since Kotlin initializes in declaration
     * order; placed earlier, it would register null processors. Nothing ever unregisters them.
     */
    init {
        WdLogin.getInstance().registerLogoutProcessor(logoutListener)
        WdLogin.getInstance().registerPostProcessor(loginListener)
    }
}
