/*
 * Provides the base for tests that drive `WDBFlutterWrapActivity` through Robolectric. Before each
 * test Flutter is initialised on the application. `open` builds each page from a VIEW intent and
 * records its controller. After the test, `closePages` destroys whatever pages are still alive.
 * `events` and `idleMainLooper` let a test read the lines that the `WDUT` stub logs and run work
 * posted to the main thread.
 */
package com.jalnelix.wdb.flutter

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.wdb.flutter.baseplugin.WDBFlutterWrapActivity
import io.flutter.facade.Flutter
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * Opens Flutter pages as the app does and closes them after each test, so that each test starts
 * a new engine.
 */
abstract class PageTestBase {

    companion object {
        const val SETTINGS_PAGE = "weidianbuyer://wdb/flutter?flutterRoute=wdb_settings&spm=set"
        const val GOODS_PAGE = "weidianbuyer://wdb/flutter?flutterRoute=goods"
    }

    val app = RuntimeEnvironment.getApplication()

    private val pages = ArrayList<ActivityController<WDBFlutterWrapActivity>>()

    @Before
    fun startFlutter() {
        Flutter.startInitialization(app)
    }

    @After
    fun closePages() {
        // Pages are destroyed newest first, and pages already destroyed through `close` are
        // skipped.
        pages.reversed().filter { !it.get().isDestroyed }.forEach { it.destroy() }
    }

    fun close(page: WDBFlutterWrapActivity) {
        // Throws `NoSuchElementException` for a page that was not opened with `open`. The
        // controller stays in `pages` after it is destroyed here.
        pages.first { it.get() === page }.destroy()
    }

    /**
     * `setup()` drives the activity through create, start, postCreate, resume and visible before
     * it is returned.
     */
    fun open(intent: Intent): WDBFlutterWrapActivity =
        Robolectric.buildActivity(WDBFlutterWrapActivity::class.java, intent).setup().also { pages.add(it) }.get()

    fun open(url: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun events(): List<String> = ShadowLog.getLogsForTag(WDUT.TAG).map { it.msg }

    /**
     * Runs the tasks already due on the main looper, such as `ThorManager` outcomes posted when
     * `callbackOnUI` is set.
     */
    fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()
}
