/*
 * Runs the whole start once and prints each step instead of asserting. It enables the "Flutter"
 * config, calls init, routes the settings link from a host Activity, and resolves and starts the
 * activity that handles the routed intent. It then acts as the Dart side: it answers the stack
 * channel, reports the first frame, prints the logged events and the page's spm, and calls a few
 * plugin channels.
 */
package com.jalnelix.android.wdb.flutter

import android.app.Activity
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.wdb.flutter.DartSide
import com.koudai.nav.Nav
import com.weidian.configcenter.ConfigCenter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start: does the app's part (init, remote config, routing the settings link) and the Dart
 * side's part (answering the engine, the first frame, a few channel calls), printing each step.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(ConfigCenter.PREFS_NAME, 0).edit().putString("Flutter", "{\"enable\":true}").commit()
        WDBFlutter.init(app)
        // Waits for the config loaded by init before routing.
        VExecutorManager.INSTANCE.computation().submit {}.get()

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Nav.from(host).toUri("weidianbuyer://wdb/settings")
        val intent = shadowOf(host).nextStartedActivity
        // Looks up which activity the routed intent resolves to, so the same class is started
        // below.
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        println("routed weidianbuyer://wdb/settings -> ${intent.data} in $name")
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()

        val dart = DartSide()
        // Logs every call native code sends to the stack channel and answers null.
        dart.handle("vd_stack_manager") { call -> println("Dart got ${call.method} ${call.arguments}"); null }
        println("getInitRoute: ${dart.call("vd_stack_manager", "getInitRoute")}")
        // The first frame is what produces the tracking event printed next.
        dart.engine.reportFirstFrame()
        ShadowLog.getLogsForTag(WDUT.TAG).forEach { println("event: ${it.msg}") }
        // The page also implements IPageAlias, whose spm comes from the URL's spm query.
        println("page ${page.javaClass.simpleName} spm=${(page as com.jalnelix.android.lib.ut.IPageAlias).spm()}")
        println("getCacheSize: ${dart.call("wd_buyer_settings", "getCacheSize")}")
        println("getFeedbackInfo: ${dart.call("wd_buyer_settings", "getFeedbackInfo")}")
        println("isLogin: ${dart.call("wdb_native_login_channel", "isLogin")}")
        println("getConfig: ${dart.call("wdb_native_config_channel", "getConfig", mapOf("configName" to "Flutter"))}")
        println("isAppDebug: ${dart.call("wdb_native_debug_channel", "isAppDebug")}")
    }
}
