package com.jalnelix.flutter.lib.stackmanager

import android.app.Activity
import android.content.Intent
import android.view.View
import com.jalnelix.android.wdb.flutter.R
import com.jalnelix.wdb.flutter.DartSide
import com.jalnelix.wdb.flutter.PageTestBase
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterPageTest : PageTestBase() {

    private val stack = "vd_stack_manager"

    @Test
    fun firstPageStartsEngineRegistersPluginsAndReportsFirstFrame() {
        // The first page creates the engine, so its mask is hidden at once.
        val page = open(SETTINGS_PAGE)
        assertTrue(page.isCreatePage)
        assertEquals(View.GONE, page.findViewById<View>(R.id.view_mask)!!.visibility)
        val dart = DartSide()
        assertEquals(SETTINGS_PAGE, dart.call(stack, "getInitRoute").value)
        assertEquals("set", page.spm())
        assertEquals("wdb_settings", page.getRouteName())
        // One method on each plugin channel; each call must get a real reply, which shows that
        // every plugin was registered with this engine.
        val calls = listOf(
            "wdb_native_config_channel" to "getConfig", "wdb_native_debug_channel" to "isAppDebug",
            "wdb_error_plugin" to "onDartError", "wdb_native_img_channel" to "isTrafficSaveEnable",
            "wdb_native_login_channel" to "isLogin", "wdb_native_thor_channel" to "Thor.api",
            "wdb_native_ut_channel" to "trackClickEvent", "wd_buyer_settings" to "getCacheSize")
        for ((channel, method) in calls) {
            val reply = dart.call(channel, method, mapOf("exception" to "e"))
            assertTrue("$channel $reply", reply.replied && !reply.notImplemented)
        }
        dart.engine.reportFirstFrame()
        // The first frame logs event 3131 for page "set", with the empty-to-shown time included.
        assertTrue(events().last(), events().last().startsWith("eventId=3131 page=set arg1=1 arg2=0 arg3="))
        assertTrue(events().last().contains("emptyShowTime"))
    }

    @Test
    fun flutterUrlFromDartOpensPageThatDartShowsAndThatReturnsItsResult() {
        val first = open(SETTINGS_PAGE)
        val dart = DartSide()
        val launch = ArrayList<Pair<MethodCall, MethodChannel.Result>>()
        // Calls are stored without being answered, so the test decides when each launch step
        // succeeds.
        dart.engine.setDartHandler(stack) { call, result -> launch.add(call to result) }
        val reply = dart.call(stack, "openNativePage", mapOf("url" to GOODS_PAGE, "args" to mapOf("id" to 7)))
        // openNativePage with a Flutter URL made the first page start a child for a result; that
        // intent is then used to build the second page.
        val intent = shadowOf(first).nextStartedActivityForResult.intent

        val second = open(intent)
        assertFalse(second.isCreatePage)
        assertEquals(listOf("openFlutterPage", "requestUpdateTheme"), launch.map { it.first.method })
        // pageId is the second page's own id, which lets Dart address the new page.
        assertEquals(hashMapOf("url" to GOODS_PAGE, "args" to hashMapOf("id" to 7), "pageId" to second.getPageId()),
            launch[0].first.arguments)
        val mask = second.findViewById<View>(R.id.view_mask)!!
        // After only openFlutterPage succeeds, the mask stays; it goes only after
        // requestUpdateTheme succeeds too.
        launch[0].second.success(null)
        assertEquals(View.VISIBLE, mask.visibility)
        launch[1].second.success(null)
        assertEquals(View.GONE, mask.visibility)

        // The Dart reply waits until the child returns its result.
        assertFalse(reply.replied)
        dart.call(stack, "popPage", mapOf("routeName" to "goods", "result" to "done"))
        assertTrue(second.isFinishing)
        // Robolectric does not deliver results on its own, so the child's result is handed to the
        // parent here.
        shadowOf(first).receiveResult(intent, shadowOf(second).resultCode, shadowOf(second).resultIntent)
        assertEquals("done", reply.value)
    }

    @Test
    fun otherUrlFromDartGoesThroughNavForResult() {
        val first = open(SETTINGS_PAGE)
        val dart = DartSide()
        // For a non-Flutter URL, each args entry becomes an intent extra, and the reply waits for
        // the activity result.
        val reply = dart.call(stack, "openNativePage",
            mapOf("url" to "weidianbuyer://wdb/order", "args" to mapOf("orderId" to "42", "count" to 3)))
        val started = shadowOf(first).nextStartedActivityForResult
        assertEquals("weidianbuyer://wdb/order", started.intent.dataString)
        assertEquals("42", started.intent.getStringExtra("orderId"))
        assertEquals(3, started.intent.getIntExtra("count", 0))
        assertFalse(reply.replied)
        shadowOf(first).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", "paid"))
        assertEquals("paid", reply.value)

        // A routeName that matches no page, or a missing url, answers error "-1" and starts
        // nothing.
        val noPage = dart.call(stack, "openNativePage", mapOf("url" to "weidianbuyer://wdb/order", "routeName" to "none"))
        assertEquals("-1", noPage.errorCode)
        assertEquals("-1", dart.call(stack, "openNativePage", mapOf<String, Any>()).errorCode)
        assertNull(shadowOf(first).nextStartedActivityForResult)
    }

    @Test
    fun stackCallsFromDartReachTheirPage() {
        val first = open(SETTINGS_PAGE)
        val dart = DartSide()
        val second = open(GOODS_PAGE)

        // setStatusBarColor reaches the page whose route name matches, here the first page.
        dart.call(stack, "setStatusBarColor", mapOf("routeName" to "wdb_settings", "color" to 0x7f112233))
        assertEquals(0x7f112233, first.window.statusBarColor)

        // A detach request for another route name leaves the second page attached.
        dart.call(stack, "requestDetachFromWindow", mapOf("routeName" to "wdb_settings"))
        assertTrue(second.flutterView.isAttached)
        dart.call(stack, "requestDetachFromWindow", mapOf("routeName" to "goods"))
        assertFalse(second.flutterView.isAttached)

        // Without pageId, the current page is renamed, which is the second, most recently opened
        // page.
        dart.call(stack, "updateCurFlutterRoute", mapOf("curName" to "cur"))
        assertEquals("cur", second.getRouteName())
        // pageId matches whether it arrives as an Int or a Long; with -1, the page whose name
        // equals preName is renamed instead.
        dart.call(stack, "updateCurFlutterRoute", mapOf("curName" to "byInt", "pageId" to first.getPageId().toInt()))
        assertEquals("byInt", first.getRouteName())
        dart.call(stack, "updateCurFlutterRoute", mapOf("curName" to "byLong", "pageId" to first.getPageId()))
        assertEquals("byLong", first.getRouteName())
        dart.call(stack, "updateCurFlutterRoute", mapOf("curName" to "byName", "preName" to "byLong", "pageId" to -1))
        assertEquals("byName", first.getRouteName())

        // popPage leaves this page open, while onPageRemove closes it and returns 5 as its result.
        dart.call(stack, "popPage", mapOf("routeName" to "byName"))
        assertFalse(first.isFinishing)
        dart.call(stack, "onPageRemove", mapOf("routeName" to "byName", "result" to 5))
        assertTrue(first.isFinishing)
        assertEquals(5, shadowOf(first).resultIntent.getSerializableExtra("result"))

        close(first)
        // With the first page closed, getInitRoute answers error "-1", and unknown methods are not
        // implemented.
        assertEquals("-1", dart.call(stack, "getInitRoute").errorCode)
        assertTrue(dart.call(stack, "unknown").notImplemented)
    }

    @Test
    fun nativeCallsReachDartAndBackPressAsksDartFirst() {
        val page = open(SETTINGS_PAGE)
        val dart = DartSide()
        var backHandled = true
        dart.handle(stack) { backHandled }
        val manager = FlutterStackManager.getInstance()
        // Null args reach Dart as an empty map, and pageId arrives as a Long.
        manager.openFlutterPage(GOODS_PAGE, null, 9)
        manager.popFlutterPageToRouteName("goods")
        manager.popFlutterPageToRoot()
        manager.requestUpdateTheme()
        assertEquals(listOf("openFlutterPage", "popToRouteName", "popToRoot", "requestUpdateTheme"), dart.received.map { it.method })
        assertEquals(hashMapOf("url" to GOODS_PAGE, "args" to HashMap<String, Any>(), "pageId" to 9L), dart.received[0].arguments)
        assertEquals("goods", dart.received[1].arguments)

        // Dart answering true keeps the page; false closes it.
        @Suppress("DEPRECATION") page.onBackPressed()
        assertFalse(page.isFinishing)
        backHandled = false
        @Suppress("DEPRECATION") page.onBackPressed()
        assertTrue(page.isFinishing)

        val other = open(GOODS_PAGE)
        // With no Dart handler, back press closes the page.
        dart.engine.setDartHandler(stack, null)
        @Suppress("DEPRECATION") other.onBackPressed()
        assertTrue(other.isFinishing)
    }
}
