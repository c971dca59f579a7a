/*
 * A Result whose three callbacks do nothing, so subclasses such as LaunchViewResult override only
 * the replies they need.
 */
package com.jalnelix.flutter.lib.stackmanager

import io.flutter.plugin.common.MethodChannel

open class SimpleResult : MethodChannel.Result {
    override fun notImplemented() {
    }

    override fun error(errorCode: String?, errorMessage: String?, errorDetail: Any?) {
    }

    override fun success(result: Any?) {
    }
}
