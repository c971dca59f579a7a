/*
 * Backs the Flutter settings screen over a standard-codec method channel, handling update checks,
 * feedback, cache clearing and size, and a debug page. The instance keeps the context passed in by
 * registerWith and uses it for the cache and debug calls. Most branches answer at once, but
 * hasUpdate and getFeedbackInfo reply later from library callbacks, so the Flutter side waits
 * until those callbacks fire.
 */
package com.jalnelix.wdb.flutter.setting.wdbsettings

import android.content.Context
import com.koudai.weidian.buyer.util.FileUtil
import com.jalnelix.android.feedback.WDFeedback
import com.jalnelix.android.wdb.debug.WDBDebug
import com.jalnelix.android.wdb.search.util.SearchCacheAgent
import com.jalnelix.android.wdb.wdbupdate.IUpdatePlugInListener
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade
import com.jalnelix.flutter.lib.stackmanager.FlutterStackManager
import com.jalnelix.flutter.lib.stackmanager.SafeMethodCallHandler
import com.jalnelix.login.WdLogin
import com.weidian.wdimage.imagelib.util.WdImageCacheManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The private constructor means instances come only from registerWith, which supplies the
 * registrar's context.
 */
class WdbSettingsPlugin private constructor(private val context: Context) : SafeMethodCallHandler() {
    override fun onSafeMethodCall(methodCall: MethodCall, safeResult: SafeResult) {
        when (methodCall.method) {
            "requestUpdate" -> {
                WdUpdateFacade.setUpdateAutoPopup(true)
                WdUpdateFacade.update()
                // This answers immediately, before the update check finishes.
                safeResult.success(null)
            }
            "hasUpdate" -> {
                // This replaces any listener set earlier. Only status code 2 yields true; any
                // other code yields false.
                WdUpdateFacade.setUpdatePlugInListener(object : IUpdatePlugInListener {
                    override fun onUpdateReturn(updateStatusCode: Int) {
                        println("getUpdateResult:$updateStatusCode")

                        when (updateStatusCode) {
                            2 -> {
                                safeResult.success(true)
                            }
                            else -> {
                                safeResult.success(false)
                            }
                        }
                    }
                })
                // Unlike requestUpdate, auto popup is switched off here before the update check
                // starts.
                WdUpdateFacade.setUpdateAutoPopup(false)
                WdUpdateFacade.update()
            }
            "toFeedback" -> {
                val defMessageStr = "Hi！关于优品汇的产品功能，有什么想法或建议呢？我们竖起耳朵在听呢！如果有交易订单方面的问题，请点这里\n <font color='#6193CD'><a href='https://im.shop.example/chat/robot.html?sourceType=buyerApp'>联系在线客服</a></font> ，我们会努力帮你解决！"
                val userInfo = WdLogin.getInstance().userInfo
                WDFeedback.getInstance().setDefaultFirstMessage(defMessageStr)
                val page = FlutterStackManager.getInstance().curNativePage
                // Feedback opens only when the current native page is a Context, but Flutter gets
                // success either way.
                if (page is Context) {
                    WDFeedback.getInstance().toFeedback(page, userInfo?.info?.headImgUrl)
                }
                safeResult.success(null)
            }
            "getFeedbackInfo" -> {
                WDFeedback.getInstance().getUnreadFeedbackCount(object: WDFeedback.UnreadCallback {
                    override fun onUnread(unReadCount: Int) {
                        val params=HashMap<String,Any>()
                        // Negative counts are clamped, so -3 is reported as 0.
                        params["unReadMessageCount"]=Math.max(0,unReadCount)
                        safeResult.success(params)
                    }

                })
            }
            "cleanCache" -> {
                // Besides the image disk cache, the search cache and three stored FileUtil keys
                // are cleared before success is sent.
                val cacheManager: WdImageCacheManager = WdImageCacheManager.getInstance()
                cacheManager.clearDiskCaches()
                //clear search cache
                val searchCacheAgent = SearchCacheAgent.getInstance()
                searchCacheAgent.clearAllCache(context)
                //clear banner cache
                FileUtil.clearValue(context, "cache_banner")
                FileUtil.clearValue(context, "cache_wtg_jysq")
                FileUtil.clearValue(context, "home_first_load")
                safeResult.success(null)
            }
            "getCacheSize" -> {
                safeResult.success(getCacheSize())
            }
            "toDebug" -> {
                // The application context is passed rather than the stored context itself.
                WDBDebug.toDebug(context.applicationContext)
                safeResult.success(null)
            }
            else -> {
                safeResult.notImplemented()
            }
        }
    }

    private fun getCacheSize(): Long {
        val cacheManager: WdImageCacheManager = WdImageCacheManager.getInstance()
        val cacheString = cacheManager.usedDiskCacheSizeWithKB
        try {
            // The library reports kilobytes as a string, so for example "12.5" becomes 12800
            // bytes.
            return (cacheString.toDouble() * 1024).toLong()
        } catch (e: Exception) {
            // Any parse failure, such as a non-numeric string, reports a size of 0.
            return 0
        }
    }

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "wd_buyer_settings")
            channel.setMethodCallHandler(WdbSettingsPlugin(registrar.context()))
        }
    }
}
