/*
 * Tests each plugin channel as the Dart side of an open settings page would call it. Each test
 * opens a fresh page and DartSide, and resetServices clears the login, feedback and update
 * singletons afterwards so their state does not carry over. Replies are checked directly, or
 * through await when the channel answers later from another thread. Pushes from native code show
 * up in dart.received once a handler is installed with handle.
 */
package com.jalnelix.wdb.flutter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.support.v4.content.LocalBroadcastManager
import com.jalnelix.android.feedback.WDFeedback
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.wdb.debug.WDBDebug
import com.jalnelix.android.wdb.search.util.SearchCacheAgent
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade
import com.jalnelix.login.WdLogin
import com.jalnelix.login.model.response.LoginResponse
import com.jalnelix.wdb.flutter.baseplugin.ErrorPlugin
import com.jalnelix.wdb.flutter.baseplugin.WDBFlutterWrapActivity
import com.koudai.weidian.buyer.util.FileUtil
import com.sun.net.httpserver.HttpServer
import com.weidian.configcenter.ConfigCenter
import com.weidian.wdimage.imagelib.util.WdImageCacheManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** The plugins' channels, called by the Dart side of a page. */
@RunWith(RobolectricTestRunner::class)
class ChannelsTest : PageTestBase() {

    private lateinit var page: WDBFlutterWrapActivity
    private lateinit var dart: DartSide

    @Before
    fun openPage() {
        page = open(SETTINGS_PAGE)
        dart = DartSide()
    }

    @After
    fun resetServices() {
        WdLogin.getInstance().logout()
        WDFeedback.getInstance().setUnreadFeedbackCount(0)
        WdUpdateFacade.setUpdateStatus(null)
    }

    /**
     * Fixed user and tokens; the tests below expect these exact values back from the channels.
     */
    private fun logIn() = WdLogin.getInstance().login(LoginResponse().apply {
        userId = "u1"
        info = LoginResponse.Info().apply { nickName = "Ann"; headImgUrl = "h.png" }
        isBindWechat = true
    }, "access", "refresh")

    /**
     * Polls every 10 ms, idling the main looper each time, for up to 10 s; the reply is returned
     * even if none came, and the caller's assertion then fails.
     */
    private fun await(reply: DartSide.Reply): DartSide.Reply {
        val deadline = System.currentTimeMillis() + 10_000
        while (!reply.replied && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idleMainLooper()
        }
        return reply
    }

    @Test
    fun configChannelAnswersAndPushesChanges() {
        val ch = "wdb_native_config_channel"
        val prefs = app.getSharedPreferences(ConfigCenter.PREFS_NAME, 0)
        prefs.edit().putString("banner", "on").commit()
        assertEquals("on", dart.call(ch, "getConfig", mapOf("configName" to "banner")).value)
        // A missing key or a missing configName answers an empty string; a plain string instead of
        // a map answers error "-1".
        assertEquals("", dart.call(ch, "getConfig", mapOf("configName" to "none")).value)
        assertEquals("", dart.call(ch, "getConfig", mapOf<String, Any>()).value)
        assertEquals("-1", dart.call(ch, "getConfig", "banner").errorCode)

        dart.handle(ch) { null }
        // Adding the same key twice still gives a single onConfigChanged push per change.
        repeat(2) { dart.call(ch, "addConfigChangedListener", mapOf("key" to "banner")) }
        prefs.edit().putString("banner", "off").commit()
        assertEquals(listOf("onConfigChanged"), dart.received.map { it.method })
        assertEquals("off", (dart.received[0].arguments as JSONObject).getString("value"))
        // After removal a further change pushes nothing, so the count stays at 1.
        dart.call(ch, "removeConfigChangedListener", mapOf("key" to "banner"))
        prefs.edit().putString("banner", "on").commit()
        assertEquals(1, dart.received.size)
    }

    @Test
    fun debugAndImageChannelsAnswer() {
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(true, dart.call("wdb_native_debug_channel", "isAppDebug").value)
        // Both values are written and read back, so the result cannot be a leftover default.
        for (enable in listOf(true, false)) {
            dart.call("wdb_native_img_channel", "setTrafficSaveEnable", enable)
            assertEquals(enable, dart.call("wdb_native_img_channel", "isTrafficSaveEnable").value)
        }
    }

    @Test
    fun utChannelTracksEvents() {
        val ch = "wdb_native_ut_channel"
        dart.call(ch, "trackEvent", mapOf("eventId" to 12, "page" to "home", "args" to mapOf("k" to 1), "success" to false))
        assertEquals("eventId=12 page=home arg1= arg2= arg3= args={\"k\":1} success=false module=", events().last())
        // With no fields, eventId defaults to -1, the strings to empty, args to null and success
        // to true.
        dart.call(ch, "trackEvent", mapOf<String, Any>())
        assertEquals("eventId=-1 page= arg1= arg2= arg3= args=null success=true module=", events().last())
        dart.call(ch, "trackClickEvent", mapOf("value" to "buy", "properties" to mapOf("id" to "7"), "module" to "cart"))
        assertEquals("click value=buy properties={\"id\":\"7\"} module=cart", events().last())
    }

    @Test
    fun thorChannelCallsTheGateway() {
        val ch = "wdb_native_thor_channel"
        val seen = ArrayList<String>()
        var code = 0
        // Port 0 on loopback picks a free port, and the gateway property sends Thor calls to this
        // server.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val headers = exchange.requestHeaders
            seen.add("${exchange.requestURI} ${headers.getFirst("X-Thor-Encrypt")} ${headers.getFirst("X-Thor-Auth")} " +
                String(exchange.requestBody.readBytes()))
            val body = ("{\"status\":{\"code\":$code,\"subCode\":2,\"message\":\"m\",\"description\":\"d\"," +
                "\"traceId\":\"t\"},\"result\":{\"ok\":true}}").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(ThorManager.GATEWAY_PROPERTY, "http://localhost:${server.address.port}")
        val args = mapOf("scope" to "shop", "name" to "item.get", "version" to "1.0", "request" to mapOf("id" to 7), "auth" to false)
        try {
            val ok = await(dart.call(ch, "Thor.api", args)).value as JSONObject
            // The request goes to /scope/name/version, with the encrypt header "true", the auth
            // header taken from "auth", and the request map as the body.
            assertEquals(listOf("/shop/item.get/1.0 true false {\"id\":7}"), seen)
            // The status fields are copied to the top level, and result appears as "data".
            assertEquals("0 2 m d t {\"ok\":true}", listOf("code", "subCode", "message", "description", "traceId", "data")
                .joinToString(" ") { ok.getString(it) })
            code = 5
            // A non-zero code keeps the status fields but drops data.
            val failed = await(dart.call(ch, "Thor.api", args)).value as JSONObject
            assertEquals(5, failed.getInt("code"))
            assertEquals("t", failed.getString("traceId"))
            assertFalse(failed.has("data"))
        } finally {
            server.stop(0)
        }
        // After the server stops, the failed connection answers code -1 with no data; args that
        // are not a map answer error "-1".
        val refused = await(dart.call(ch, "Thor.api", args)).value as JSONObject
        assertEquals(-1, refused.getInt("code"))
        assertFalse(refused.has("data"))
        assertEquals("-1", dart.call(ch, "Thor.api", "shop").errorCode)
    }

    @Test
    fun errorChannelBroadcastsDartError() {
        val got = ArrayList<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                got.add(intent.getStringExtra("exception"))
            }
        }, IntentFilter(ErrorPlugin.ACTION_DART_ERROR))
        dart.call("wdb_error_plugin", "onDartError", mapOf("exception" to "boom"))
        // The broadcast arrives only after the main looper runs.
        idleMainLooper()
        assertEquals(listOf("boom"), got)
    }

    @Test
    fun loginChannelAnswersStateUserAndTokens() {
        val ch = "wdb_native_login_channel"
        assertEquals(false, dart.call(ch, "isLogin").value)
        // While logged out, refreshToken answers success false with code 401 and subCode 1.
        val refusal = dart.call(ch, "refreshToken").value as JSONObject
        assertEquals("false 401 1", listOf("success", "code", "subCode").joinToString(" ") { refusal.getString(it) })
        logIn()
        assertEquals(true, dart.call(ch, "isLogin").value)
        assertEquals("access", dart.call(ch, "getAccessToken").value)
        assertEquals("refresh", dart.call(ch, "getRefreshToken").value)
        val info = dart.call(ch, "getUserInfo").value as JSONObject
        // The key names are checked as the channel sends them; phoneNumber is empty because logIn
        // sets none.
        assertEquals("u1 Ann h.png  true", listOf("id", "name", "headImrUrl", "phoneNumber", "isBindWeChat")
            .joinToString(" ") { info.getString(it) })
        assertEquals("{\"success\":true}", dart.call(ch, "refreshToken").value.toString())
        assertTrue(dart.call(ch, "logout").replied)
        assertEquals(false, dart.call(ch, "isLogin").value)
        // Logging out twice still gets a reply.
        assertTrue(dart.call(ch, "logout").replied)
    }

    @Test
    fun loginChannelOpensSignInPagesForResult() {
        val ch = "wdb_native_login_channel"
        val login = dart.call(ch, "toLoginPage", mapOf<String, Any>())
        // The login page is started for a result, and the Dart reply waits until that result
        // arrives.
        val loginPage = shadowOf(page).nextStartedActivityForResult
        assertEquals(WdLogin.ACTION_LOGIN, loginPage.intent.action)
        assertFalse(login.replied)
        shadowOf(page).receiveResult(loginPage.intent, Activity.RESULT_OK, null)
        assertTrue(login.replied)
        dart.call(ch, "toRegisterPage", mapOf("routeName" to null))
        val registerPage = shadowOf(page).nextStartedActivityForResult
        assertEquals(WdLogin.ACTION_REGISTER, registerPage.intent.action)
        // Each sign-in page gets a new request code; a null routeName is accepted, but an unknown
        // one answers error "-1".
        assertNotEquals(loginPage.requestCode, registerPage.requestCode)
        assertEquals("-1", dart.call(ch, "toLoginPage", mapOf("routeName" to "none")).errorCode)
    }

    @Test
    fun loginChannelPushesLoginAndLogoutWhileListening() {
        val ch = "wdb_native_login_channel"
        dart.handle(ch) { null }
        dart.call(ch, "addLoginListener")
        dart.call(ch, "addLogoutListener")
        logIn()
        WdLogin.getInstance().logout()
        // The onLogin push carries userInfo with the logged-in id.
        assertEquals(listOf("onLogin", "onLogout"), dart.received.map { it.method })
        assertEquals("u1", (dart.received[0].arguments as JSONObject).getJSONObject("userInfo").getString("id"))
        dart.call(ch, "removeLoginListener")
        dart.call(ch, "removeLogoutListener")
        // After both listeners are removed, login and logout push nothing more.
        logIn()
        WdLogin.getInstance().logout()
        assertEquals(2, dart.received.size)
    }

    @Test
    fun settingsChannelChecksUpdates() {
        val ch = "wd_buyer_settings"
        // With no update status, hasUpdate never replies; status 2 answers true, status 1 answers
        // false.
        assertFalse(dart.call(ch, "hasUpdate").replied)
        WdUpdateFacade.setUpdateStatus(2)
        assertEquals(true, dart.call(ch, "hasUpdate").value)
        assertFalse(WdUpdateFacade.isUpdateAutoPopup())
        WdUpdateFacade.setUpdateStatus(1)
        assertEquals(false, dart.call(ch, "hasUpdate").value)
        assertTrue(dart.call(ch, "requestUpdate").replied)
        // Only requestUpdate turns the automatic popup on.
        assertTrue(WdUpdateFacade.isUpdateAutoPopup())
    }

    @Test
    fun settingsChannelOpensFeedbackAndDebugPages() {
        val ch = "wd_buyer_settings"
        logIn()
        dart.call(ch, "toFeedback")
        val feedback = shadowOf(page).nextStartedActivity
        assertEquals(WDFeedback.ACTION_FEEDBACK, feedback.action)
        assertEquals("h.png", feedback.getStringExtra("headImgUrl"))
        assertTrue(feedback.getStringExtra("defaultFirstMessage")!!.startsWith("Hi"))
        WDFeedback.getInstance().setUnreadFeedbackCount(-3)
        // A negative unread count is reported as 0.
        assertEquals(hashMapOf("unReadMessageCount" to 0), dart.call(ch, "getFeedbackInfo").value)
        WDFeedback.getInstance().setUnreadFeedbackCount(4)
        assertEquals(hashMapOf("unReadMessageCount" to 4), dart.call(ch, "getFeedbackInfo").value)
        dart.call(ch, "toDebug")
        // The debug page is started from the application, not from the page.
        assertEquals(WDBDebug.ACTION_DEBUG, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun settingsChannelMeasuresAndCleansCaches() {
        val ch = "wd_buyer_settings"
        val images = WdImageCacheManager.getInstance()
        images.clearDiskCaches()
        images.diskCacheDir.mkdirs()
        File(images.diskCacheDir, "a.webp").writeBytes(ByteArray(3072))
        // The cache size counts the image disk cache, here one 3072-byte file.
        assertEquals(3072L, dart.call(ch, "getCacheSize").value)
        val search = app.getSharedPreferences(SearchCacheAgent.PREFS_NAME, 0)
        search.edit().putString("history", "shoes").commit()
        val values = app.getSharedPreferences(FileUtil.PREFS_NAME, 0)
        val edit = values.edit().putString("keep", "1")
        listOf("cache_banner", "cache_wtg_jysq", "home_first_load").forEach { edit.putString(it, "1") }
        edit.commit()
        assertTrue(dart.call(ch, "cleanCache").replied)
        assertEquals(0L, dart.call(ch, "getCacheSize").value)
        // cleanCache clears the image cache and the search preferences, and removes only the
        // listed keys from the FileUtil preferences, so "keep" survives.
        assertTrue(search.all.isEmpty())
        assertEquals(setOf("keep"), values.all.keys)
    }
}
