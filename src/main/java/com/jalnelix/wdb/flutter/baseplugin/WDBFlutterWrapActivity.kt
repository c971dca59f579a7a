/*
 * Hosts a Flutter page inside a native activity and measures how long its first Flutter frame
 * takes to appear. onCreate reads a page name from the launch URI and installs two one-shot
 * listeners. One stamps the first native draw, and the other reports an event when Flutter paints
 * its first frame, using the resume timestamp kept by onResume and cleared by onPause. The page
 * name also serves as the spm alias. Navigation to native pages goes through Nav with the route
 * arguments copied into a Bundle, and Flutter start-up failures are broadcast locally.
 */
package com.jalnelix.wdb.flutter.baseplugin

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.Keep
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import com.koudai.nav.Nav
import com.jalnelix.android.lib.ut.IPageAlias
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.flutter.lib.stackmanager.FlutterWrapActivity
import io.flutter.view.FlutterView
import java.io.Serializable
import org.json.JSONObject

@Keep
class WDBFlutterWrapActivity : FlutterWrapActivity(), IPageAlias {

    var viewFirstFrameTime = 0L
    var resumeTime = 0L
    var spmName: String? = null

    override fun supportSlideBack(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        resumeTime = 0L
        super.onCreate(savedInstanceState)
        // With no delegate or launch URI, or when the activity is already finishing, no timing
        // listeners are installed and no event is reported.
        if (delegate == null || initUri == null || isFinishing) {
            return
        }
        initUri?.let {
            val uri = Uri.parse(it)
            // The spm query parameter wins and flutterRoute is the fallback; spmName stays null if
            // neither exists.
            spmName = uri.getQueryParameter("spm") ?: uri.getQueryParameter("flutterRoute")
        }
        viewFirstFrameTime = 0L
        rootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself after the first call, so this timestamp stays at the
                // first native draw.
                viewFirstFrameTime = AnimationUtils.currentAnimationTimeMillis()
                rootView.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
        flutterView.addFirstFrameListener(object : FlutterView.FirstFrameListener {
            override fun onFirstFrame() {
                // For example, a resume at 1000 ms and a first frame at 1450 ms give 450. A value
                // of -1 means the activity was paused or not yet resumed.
                val firstFrameTime = if (resumeTime == 0L)
                    -1L else AnimationUtils.currentAnimationTimeMillis() - resumeTime
                // This is the time between the first native draw and the Flutter frame, e.g. 1100
                // and 1450 give 350. It is 0 if no native draw was seen.
                val emptyDelayTime = if (viewFirstFrameTime == 0L)
                    0L else AnimationUtils.currentAnimationTimeMillis() - viewFirstFrameTime
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setEventId(3131)
                        .setPage(spmName ?: "Page_UT")
                        .setArg1(if (isCreatePage) "1" else "0")
                        .setArg2("0")
                        .setArg3(firstFrameTime.toString())
                        .setArgs(JSONObject().put("emptyShowTime", emptyDelayTime))
                        .build())
                // Removing the listener means the event is reported once per activity.
                flutterView.removeFirstFrameListener(this)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        resumeTime = AnimationUtils.currentAnimationTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the stamp makes a first frame that arrives while paused report -1.
        resumeTime = 0L
    }

    override fun spm(): String {
        return spmName ?: ""
    }

    override fun preFlutterApplyTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = 0xFFFFFF
        }
    }

    override fun onFlutterInitializationFailure(t: Throwable) {
        super.onFlutterInitializationFailure(t)
        val intent = Intent(ErrorPlugin.ACTION_FRAMEWORK_ERROR)
        intent.putExtra("exception", t.toString())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onNativeRoute(url: String, args: HashMap<String, Any>, requestCode: Int) {
        super.onNativeRoute(url, args, requestCode)
        Nav.from(this).forResult(requestCode).withExtras(mapToBundles(args)).toUri(url)
    }

    override fun isFlutterUrl(url: String?): Boolean {
        return url?.startsWith("weidianbuyer://wdb/flutter") ?: false
    }

    private fun mapToBundles(data: HashMap<String, Any>): Bundle {
        val bundle = Bundle()
        for (key in data.keys) {
            val value = data[key]
            // Int, Long, Float, Double and String are tested before Serializable because their
            // boxed types are also Serializable and would otherwise be stored through
            // putSerializable.
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is String -> bundle.putString(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                else -> Log.e("mapToBundles", "unknow value: " + value!!)
            }
        }
        return bundle
    }
}
