/*
 * Receives calls from Dart on the "vd_stack_manager" channel and applies them to the native pages
 * held by FlutterStackManager. registerWith creates the channel and stores it in the companion,
 * which lets FlutterStackManager call into Dart, and installs a handler. onSafeMethodCall
 * dispatches on the method name. Most branches read a map of arguments, find a page by route name,
 * by page id or as the current page, act on it, and reply with a null success even when no page
 * matched. Unknown methods get notImplemented, and failed casts become error replies through
 * SafeMethodCallHandler.
 */
package com.jalnelix.flutter.lib.stackmanager

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class StackManagerPlugin : SafeMethodCallHandler() {

    @Suppress("DEPRECATION")
    companion object {
        @JvmStatic
        var channel: MethodChannel? = null
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // Calling registerWith again replaces the stored channel, so FlutterStackManager then
            // sends to the newest messenger.
            channel = MethodChannel(registrar.messenger(), "vd_stack_manager").also {
                it.setMethodCallHandler(StackManagerPlugin())
            }
        }
    }

    override fun onSafeMethodCall(call: MethodCall, result: SafeResult) {
        when (call.method) {
            "openNativePage" -> {
                @Suppress("UNCHECKED_CAST")
                val map = call.arguments as HashMap<String, Any?>

                @Suppress("UNCHECKED_CAST")
                val args = (map["args"] as HashMap<String, Any?>?) ?: HashMap()

                // With no url, or with no page to open it from, the call is answered with an error.
                val url = map["url"] as String? ?: return result.error("-1", "No Url", null)

                val routeName = map["routeName"] as String?

                val nativePage = if (routeName == null) {
                    // Without a routeName, the url is opened from the current page.
                    FlutterStackManager.getInstance().curNativePage
                } else {
                    FlutterStackManager.getInstance().getNativePageByRouteName(routeName)
                }

                // The page receives the SafeResult, so only the first reply it sends reaches Dart.
                nativePage?.openUrl(url, args, result) ?: result.error("-1", "No Page Exist", null)
            }
            "getInitRoute" -> {
                FlutterStackManager.getInstance().initNativePage?.let {
                    // The initial route comes from the first page registered, not from the current
                    // page.
                    result.success(it.initRoute)
                } ?: let {
                    result.error("-1", "No Page Exist", null)
                }
            }
            "setStatusBarColor" -> {
                @Suppress("UNCHECKED_CAST")
                val map = (call.arguments as HashMap<String, Any?>)
                val routeName = map["routeName"] as String?
                val color = map["color"] as Int
                FlutterStackManager.getInstance().getNativePageByRouteName(routeName)?.updateStatusBarColor(color)
                result.success(null)
            }
            "requestDetachFromWindow" -> {
                val curPage = FlutterStackManager.getInstance().curNativePage
                @Suppress("UNCHECKED_CAST")
                val map = call.arguments as HashMap<String, Any?>
                val routeName = map["routeName"] as String?
                if (curPage != null && curPage.getRouteName() == routeName) {
                    curPage.requestDetachFromWindow()
                }
                result.success(null)
            }
            "onPageRemove" -> {
                @Suppress("UNCHECKED_CAST")
                val map = call.arguments as HashMap<String, Any?>
                val routeName = map["routeName"] as String?
                FlutterStackManager.getInstance().getNativePageByRouteName(routeName)?.let {
                    // The result sent by Dart is handed to the page before the page is popped.
                    it.setReturnResult(map["result"])
                    it.popNativePage()
                }
                result.success(null)
            }
            "popPage" -> {
                @Suppress("UNCHECKED_CAST")
                val map = call.arguments as HashMap<String, Any?>
                val routeName = map["routeName"] as String?
                val curPage = FlutterStackManager.getInstance().curNativePage
                // If there is no current page and routeName is null, this test is true, but the
                // safe calls below do nothing.
                if (curPage?.getRouteName() == routeName) {
                    curPage?.setReturnResult(map["result"])
                    curPage?.popNativePage()
                }
                result.success(null)
            }
            "updateCurFlutterRoute" -> {
                @Suppress("UNCHECKED_CAST")
                val args = call.arguments as HashMap<String, Any?>
                val curName = args["curName"] as String?
                val preName = args["preName"] as String?
                val pageId = (args["pageId"] as? Int)?.toLong() ?: args["pageId"] as? Long
                if (curName != null) {
                    (if (preName != null && preName.isNotEmpty()) {
                        FlutterStackManager.getInstance().getNativePageByRouteName(preName)
                    } else if (pageId != null) {
                        FlutterStackManager.getInstance().getNativePageByPageId(pageId)
                    } else {
                        FlutterStackManager.getInstance().curNativePage
                    })?.setRouteName(curName)
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
