/*
 * Shows a Flutter route inside an Activity and keeps FlutterStackManager informed of the page's
 * life. onCreate reads the page URL from the intent data, builds a FlutterView on the running
 * engine or a new one, puts a white mask view over it, and adds the page to the manager. onResume
 * makes the page current and attaches the view; onDestroy removes the page and destroys the view.
 * Other pages are opened with startActivityForResult, and a request-code map hands each child's
 * "result" extra back to the SafeResult waiting for it.
 */
package com.jalnelix.flutter.lib.stackmanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.jalnelix.android.wdb.flutter.R
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterNativeView
import io.flutter.view.FlutterView
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Shows Flutter in a native page. All pages share one running engine; the page that starts it
 * registers the plugins, and a later page asks the Dart side to show it.
 */
open class FlutterWrapActivity : Activity(), IFlutterNativePage {

    /**
     * These counters are shared by all instances, so page ids and request codes are unique across
     * pages in the process, not per page.
     */
    companion object {
        /**
         * Extra for the args map that a Flutter page is started with; onCreate reads it only when
         * the page reuses a running engine.
         */
        private const val EXTRA_ARGS = "args"
        /**
         * popNativePage writes the page's return value under this extra, and the opener's
         * onActivityResult reads it back.
         */
        private const val EXTRA_RESULT = "result"
        private var nextPageId = 0L
        /**
         * Starts at 1 and only grows, so request codes are not reused after their results arrive.
         */
        private var nextRequestCode = 1
    }

    // The running engine this page shows; null when Flutter could not start
    var delegate: FlutterNativeView? = null
        private set
    /**
     * Stays null when the intent has no data, and onCreate then finishes the page at once.
     */
    var initUri: String? = null
        private set
    /**
     * True only when no engine was running at onCreate, so this page created it.
     */
    var isCreatePage = false
        private set
    lateinit var rootView: FrameLayout
        private set
    /**
     * Set only when the engine start succeeds, so onResume and onDestroy check delegate before
     * they touch it.
     */
    lateinit var flutterView: FlutterView
        private set

    private val pageId = nextPageId++
    private var routeName: String? = null
    /**
     * Set by setReturnResult and sent back by popNativePage, which casts it, so it must be null or
     * Serializable.
     */
    private var returnResult: Any? = null
    /**
     * Results waiting for a child page, keyed by request code; onActivityResult removes each entry
     * as it answers it, so each result is answered at most once.
     */
    private val resultChannels = HashMap<Int, SafeMethodCallHandler.SafeResult>()

    override val initRoute: String?
        get() = initUri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUri = intent.dataString
        val uri = initUri ?: run {
            finish()
            return
        }
        routeName = Uri.parse(uri).getQueryParameter("flutterRoute")
        try {
            val running = FlutterNativeView.getRunning()
            isCreatePage = running == null
            flutterView = FlutterView(this, running ?: FlutterNativeView(applicationContext))
        } catch (t: Throwable) {
            onFlutterInitializationFailure(t)
            finish()
            return
        }
        delegate = flutterView.flutterNativeView
        preFlutterApplyTheme()
        // The mask is added after flutterView, so it draws on top of the shared engine's content
        // until it is hidden.
        val maskView = View(this).apply {
            id = R.id.view_mask
            setBackgroundColor(Color.WHITE)
        }
        rootView = FrameLayout(this).apply {
            id = R.id.fra_root
            addView(flutterView)
            addView(maskView)
        }
        setContentView(rootView)
        FlutterStackManager.getInstance().addNativePage(this)
        if (isCreatePage) {
            // Nothing stale to cover: the Dart side asks getInitRoute for this page.
            maskView.visibility = View.GONE
            GeneratedPluginRegistrant.registerWith(delegate)
        } else {
            // Both LaunchViewResult objects share this counter and mask reference; FlutterPageTest
            // shows the mask still visible after openFlutterPage succeeds and gone only after
            // requestUpdateTheme succeeds too.
            val visibleCount = Ref.IntRef()
            val mask = Ref.ObjectRef<View?>().apply { element = maskView }
            // The args extra may be absent, so args can be null; the manager's openFlutterPage is
            // also called with null args in the tests.
            @Suppress("UNCHECKED_CAST")
            val args = intent.getSerializableExtra(EXTRA_ARGS) as HashMap<String, Any>?
            FlutterStackManager.getInstance().openFlutterPage(uri, args, pageId, LaunchViewResult(visibleCount, mask))
            FlutterStackManager.getInstance().requestUpdateTheme(LaunchViewResult(visibleCount, mask))
        }
    }

    override fun onResume() {
        super.onResume()
        // Without an engine there is nothing to attach; otherwise the view is reattached each
        // time, since the Dart side can detach it through requestDetachFromWindow.
        if (delegate != null) {
            FlutterStackManager.getInstance().curNativePage = this
            flutterView.attach()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val manager = FlutterStackManager.getInstance()
        manager.removeNativePage(this)
        // The current page is cleared only if it is still this one, so destroying a page in the
        // background does not drop the current page.
        if (manager.curNativePage == this) {
            manager.curNativePage = null
        }
        if (delegate != null) {
            flutterView.destroy()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The Dart side pops its own route and answers true; any other answer closes the page.
        FlutterStackManager.getInstance().onNativeBackPress(object : SimpleResult() {
            override fun success(result: Any?) {
                if (result != true) finish()
            }

            // An error or a missing Dart handler also closes the page, so back still works when
            // Dart cannot answer.
            override fun error(errorCode: String?, errorMessage: String?, errorDetail: Any?) {
                finish()
            }

            override fun notImplemented() {
                finish()
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This takes out the waiting result for the code and answers it with the child's "result"
        // extra, or with null if there is no data; an unknown code answers nothing.
        resultChannels.remove(requestCode)?.success(data?.getSerializableExtra(EXTRA_RESULT))
    }

    open fun supportSlideBack(): Boolean {
        return false
    }

    open fun preFlutterApplyTheme() {
    }

    open fun onFlutterInitializationFailure(t: Throwable) {
        t.printStackTrace()
    }

    /**
     * By default nothing is started, so the result stored under requestCode keeps waiting.
     */
    open fun onNativeRoute(url: String, args: HashMap<String, Any>, requestCode: Int) {
    }

    /**
     * With the default false, every URL goes to onNativeRoute.
     */
    open fun isFlutterUrl(url: String?): Boolean {
        return false
    }

    override fun getRouteName(): String? {
        return routeName
    }

    override fun setRouteName(routeName: String) {
        this.routeName = routeName
    }

    override fun getPageId(): Long {
        return pageId
    }

    override fun openUrl(url: String, args: HashMap<String, Any?>, result: SafeMethodCallHandler.SafeResult) {
        // The request code is stored before anything starts, so both branches answer through
        // onActivityResult.
        val requestCode = setNewPageResultChannel(result)
        if (isFlutterUrl(url)) {
            // javaClass keeps the subclass, so the child is the same kind of page; it finds the
            // running engine and does not become the create page.
            startActivityForResult(Intent(this, javaClass).setData(Uri.parse(url)).putExtra(EXTRA_ARGS, args), requestCode)
        } else {
            @Suppress("UNCHECKED_CAST")
            onNativeRoute(url, args as HashMap<String, Any>, requestCode)
        }
    }

    override fun updateStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    override fun requestDetachFromWindow() {
        flutterView.detach()
    }

    override fun setReturnResult(result: Any?) {
        returnResult = result
    }

    override fun popNativePage() {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, returnResult as Serializable?))
        finish()
    }

    override fun setNewPageResultChannel(result: SafeMethodCallHandler.SafeResult): Int {
        // With the counter at 1, the first call stores the result under 1 and returns 1; the next
        // call returns 2.
        val requestCode = nextRequestCode++
        resultChannels[requestCode] = result
        return requestCode
    }

    override fun getContext(): Context {
        return this
    }
}
