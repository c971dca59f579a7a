package com.jalnelix.flutter.lib.stackmanager

import android.content.Context

/**
 * A native page that shows Flutter; FlutterStackManager keeps the open ones.
 */
interface IFlutterNativePage {

    // The Flutter URL the page was opened with
    val initRoute: String?

    fun getRouteName(): String?

    fun setRouteName(routeName: String)

    /**
     * Unique within the process; Dart passes it back to pick this page.
     */
    fun getPageId(): Long

    fun openUrl(url: String, args: HashMap<String, Any?>, result: SafeMethodCallHandler.SafeResult)

    fun updateStatusBarColor(color: Int)

    fun requestDetachFromWindow()

    /**
     * Sent back by popNativePage; it must be Serializable or null.
     */
    fun setReturnResult(result: Any?)

    fun popNativePage()

    /**
     * Keeps the result until the page opened with the returned request code closes.
     */
    fun setNewPageResultChannel(result: SafeMethodCallHandler.SafeResult): Int

    fun getContext(): Context
}
