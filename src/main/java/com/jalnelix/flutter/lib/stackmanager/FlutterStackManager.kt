/*
 * Keeps one shared registry of native pages that host Flutter content, and sends navigation
 * requests to Dart over the plugin's method channel. Pages enter through addNativePage and leave
 * through removeNativePage, and the first page added counts as the initial page until it is
 * removed. Lookups scan the set for a route name or a page id. Each channel call does nothing
 * while StackManagerPlugin.channel is null, so registerWith must run before any request reaches
 * Dart.
 */
package com.jalnelix.flutter.lib.stackmanager

import io.flutter.plugin.common.MethodChannel

class FlutterStackManager {

    companion object {
        /**
         * The instance is created once, on first access. The getter is renamed because a property
         * named instance would otherwise compile to a getInstance method that clashes with the one
         * below.
         */
        @get:JvmName("lazyInstance") private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FlutterStackManager() }
        @JvmStatic
        fun getInstance(): FlutterStackManager {
            return instance
        }
    }

    private var firstPage: IFlutterNativePage? = null

    private val nativePageSet = HashSet<IFlutterNativePage>()

    val initNativePage: IFlutterNativePage?
        get() {
            return firstPage
        }

    var curNativePage: IFlutterNativePage? = null

    fun addNativePage(nativePage: IFlutterNativePage) {
        // Only an empty slot is filled. Once the first page is removed, the next page added
        // becomes the first page; pages already in the set are not promoted.
        firstPage ?: let {
            firstPage = nativePage
        }
        nativePageSet.add(nativePage)
    }

    fun removeNativePage(nativePage: IFlutterNativePage) {
        if (nativePage == firstPage) {
            firstPage = null
        }
        nativePageSet.remove(nativePage)
    }

    fun openFlutterPage(url: String, args: HashMap<String, Any>?, pageId: Long, result: MethodChannel.Result? = null) {
        StackManagerPlugin.channel?.let {
            val openArgs = HashMap<String, Any>()
            // A null args map is sent as an empty map, so Dart always receives a map.
            openArgs["args"] = args ?: HashMap<String, Any>()
            openArgs["url"] = url
            openArgs["pageId"] = pageId
            it.invokeMethod("openFlutterPage", openArgs, result)
        }
    }

    fun popFlutterPageToRouteName(routeName: String) {
        StackManagerPlugin.channel?.let {
            it.invokeMethod("popToRouteName", routeName)
        }
    }

    fun popFlutterPageToRoot() {
        StackManagerPlugin.channel?.invokeMethod("popToRoot", null)
    }

    fun requestUpdateTheme(result: MethodChannel.Result? = null) {
        StackManagerPlugin.channel?.let {
            it.invokeMethod("requestUpdateTheme", null, result)
        }
    }

    fun onNativeBackPress(result: MethodChannel.Result? = null) {
        StackManagerPlugin.channel?.let {
            it.invokeMethod("onNativeBackPress", null, result)
        }
    }

    fun getNativePageByRouteName(routeName: String?): IFlutterNativePage? {
        // HashSet order is unspecified, so if two pages share a route name, either one may be
        // returned. A null routeName matches a page whose route name is null.
        nativePageSet.forEach { nativePage ->
            if (nativePage.getRouteName() == routeName) {
                return nativePage
            }
        }
        return null
    }

    fun getNativePageByPageId(pageId: Long): IFlutterNativePage? {
        nativePageSet.forEach { nativePage ->
            if (nativePage.getPageId() == pageId) {
                return nativePage
            }
        }
        return null
    }

}
