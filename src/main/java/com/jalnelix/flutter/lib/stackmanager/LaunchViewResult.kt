/*
 * Counts successful replies in a counter held by a Ref, so that several results can share one
 * count and one mask view. Error and not-implemented replies keep SimpleResult's empty bodies and
 * do not count.
 */
package com.jalnelix.flutter.lib.stackmanager

import android.view.View
import kotlin.jvm.internal.Ref

// Hides the mask view once the second result has arrived
class LaunchViewResult(private val visibleCount: Ref.IntRef, private val maskView: Ref.ObjectRef<View?>) : SimpleResult() {

    override fun success(result: Any?) {
        super.success(result)
        println("openUrlReturn at ${hashCode()}")
        visibleCount.element ++
        if (visibleCount.element >= 2) {
            maskView.element?.let {
                it.visibility = View.GONE
            }
        }
    }

}
