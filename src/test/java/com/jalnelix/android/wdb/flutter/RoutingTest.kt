/*
 * Checks how the settings link is routed. Nav turns it into the Flutter URL only while the remote
 * "Flutter" config is enabled or the debug override forces it, and logs event 3132 when it keeps
 * the link. RoutingTestBase writes the config straight into the ConfigCenter preferences, waits on
 * the computation executor after init, and routes from a plain host Activity, reading back the
 * data of the intent it started. Each class runs one sequence because WDBFlutter state lasts for
 * the whole process.
 */
package com.jalnelix.android.wdb.flutter

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.wdb.flutter.DartSide
import com.jalnelix.wdb.flutter.baseplugin.WDBFlutterWrapActivity
import com.koudai.nav.Nav
import com.weidian.configcenter.ConfigCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * WDBFlutter is set up once per process and its error flags never clear, so each job is one
 * test class (one JVM) and one sequence.
 */
abstract class RoutingTestBase {
    companion object {
        /**
         * FLUTTER is what SETTINGS becomes when routed to Flutter; the page reads its route name
         * from flutterRoute, and FlutterPageTest expects the spm value "set" as the page alias.
         */
        const val SETTINGS = "weidianbuyer://wdb/settings"
        const val FLUTTER = "weidianbuyer://wdb/flutter?flutterRoute=wdb_settings&spm=set"
    }

    val app = RuntimeEnvironment.getApplication()
    val config: SharedPreferences = app.getSharedPreferences(ConfigCenter.PREFS_NAME, 0)
    /**
     * route() reads the next intent this host started, so each call consumes exactly one started
     * intent.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * commit() writes synchronously, so the following route() already sees the new value.
     */
    fun setConfig(change: SharedPreferences.Editor.() -> Unit) = config.edit().apply(change).commit()

    /**
     * Blocks until an empty task on the computation executor has run; it is used after init,
     * before the first route.
     */
    fun awaitConfigLoad() = VExecutorManager.INSTANCE.computation().submit {}.get()

    /**
     * If the returned string equals the link, Nav did not reroute it.
     */
    fun route(link: String = SETTINGS): String? {
        Nav.from(host).toUri(link)
        return shadowOf(host).nextStartedActivity.dataString
    }

    /**
     * Messages logged under the tracking tag, oldest first; the tests inspect the last one.
     */
    fun events(): List<String> = ShadowLog.getLogsForTag(WDUT.TAG).map { it.msg }
}

@RunWith(RobolectricTestRunner::class)
class RoutingTest : RoutingTestBase() {

    @Test
    fun settingsLinkFollowsRemoteConfigAndDebugOverride() {
        setConfig { putString("Flutter", "{\"enable\":true}") }
        WDBFlutter.init(app)
        awaitConfigLoad()
        assertEquals(FLUTTER, route())

        // Disabled, empty, not a string, removed: the link stays and event 3132 records the flags.
        val disabling = listOf<SharedPreferences.Editor.() -> Unit>({ putString("Flutter", "{\"enable\":false}") },
            { putString("Flutter", "") }, { putInt("Flutter", 1) }, { remove("Flutter") })
        // Each case is followed by enabling the config again, so every case starts from the
        // enabled state.
        for (change in disabling) {
            setConfig(change)
            assertEquals(SETTINGS, route())
            assertTrue(events().last(), events().last().startsWith("eventId=3132 page=$SETTINGS arg1=0 arg2=0 arg3=0 "))
            setConfig { putString("Flutter", "{\"enable\":true}") }
            assertEquals(FLUTTER, route())
        }

        // Only the exact link is rerouted.
        val tracked = events().size
        // A query string makes the link different from SETTINGS, so it is neither rerouted nor
        // tracked, and the event count stays the same.
        assertEquals("$SETTINGS?from=home", route("$SETTINGS?from=home"))
        assertEquals(tracked, events().size)

        // The debug override wins both ways; cleared, the config decides again.
        WDBFlutter.setDebugForceEnable(false)
        assertEquals(SETTINGS, route())
        assertEquals(tracked, events().size)
        setConfig { putString("Flutter", "{\"enable\":false}") }
        // A forced true reroutes even though the config is disabled.
        WDBFlutter.setDebugForceEnable(true)
        assertEquals(FLUTTER, route())
        WDBFlutter.setDebugForceEnable(null)
        assertNull(WDBFlutter.isDebugForceEnable())
        assertEquals(SETTINGS, route())
    }
}

/**
 * Shows that Flutter start failures and Dart errors stop the settings link from going to Flutter,
 * while the debug override still reroutes.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorFallbackTest : RoutingTestBase() {

    @Test
    fun flutterErrorsKeepTheNativePage() {
        setConfig { putString("Flutter", "{\"enable\":true}") }
        // Initialized off the main thread, Flutter starts a moment later.
        Thread { WDBFlutter.init(app) }.apply { start() }.join()
        awaitConfigLoad()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(FLUTTER))
        // Flutter has not started yet, so this page's start fails: it finishes in onCreate with no
        // delegate.
        val failed = Robolectric.buildActivity(WDBFlutterWrapActivity::class.java, intent).setup().get()
        assertTrue(failed.isFinishing)
        assertNull(failed.delegate)
        // Runs the main-thread work that was posted, including the delayed Flutter start, before
        // routing again.
        shadowOf(app.mainLooper).idle()
        assertEquals(SETTINGS, route())
        // After the failed start, arg1 and arg3 read 1 and arg2 reads 0.
        assertTrue(events().last(), events().last().startsWith("eventId=3132 page=$SETTINGS arg1=1 arg2=0 arg3=1 "))

        // With Flutter started, this second page opens normally and stays open until it is
        // destroyed at the end.
        val page = Robolectric.buildActivity(WDBFlutterWrapActivity::class.java, intent).setup()
        DartSide().call("wdb_error_plugin", "onDartError", mapOf("exception" to "boom"))
        shadowOf(app.mainLooper).idle()
        assertEquals(SETTINGS, route())
        // The Dart error turns arg2 to 1 as well.
        assertTrue(events().last(), events().last().startsWith("eventId=3132 page=$SETTINGS arg1=1 arg2=1 arg3=1 "))

        WDBFlutter.setDebugForceEnable(true)
        assertEquals(FLUTTER, route())
        WDBFlutter.setDebugForceEnable(null)
        page.destroy()
    }
}
