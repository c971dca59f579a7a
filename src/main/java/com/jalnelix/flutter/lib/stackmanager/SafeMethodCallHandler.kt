/*
 * Handles incoming channel calls so that each call is answered at most once and no exception
 * escapes the handler. onMethodCall ignores a call whose result is null and answers a null call as
 * not implemented. Otherwise it passes the call to the subclass's onSafeMethodCall, wrapped in a
 * SafeResult. Any throwable is printed and reported as error "-1", but that report is dropped if a
 * reply was already sent.
 */
package com.jalnelix.flutter.lib.stackmanager

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

abstract class SafeMethodCallHandler : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        result ?: return
        call ?: run {
            result.notImplemented()
            return
        }
        val safeResult = SafeResult(result)
        try {
            onSafeMethodCall(call, safeResult)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            safeResult.error("-1", throwable.message, null)
        }
    }

    abstract fun onSafeMethodCall(call: MethodCall, result: SafeResult)

    // Wraps a result so that only the first reply is sent
    class SafeResult(val result: MethodChannel.Result) {
        // All three reply methods share this flag, so after the first reply of any kind, every
        // later reply is dropped.
        var isReturn = false
        fun success(result: Any?) {
            if (!isReturn) {
                isReturn = true
                this.result.success(result)
            }
        }

        fun error(errorCode: String?, errorMessage: String?, errorDetail: Any?) {
            if (isReturn) return
            isReturn = true
            this.result.error(errorCode, errorMessage, errorDetail)
        }

        fun notImplemented() {
            if (isReturn) return
            isReturn = true
            this.result.notImplemented()
        }

    }

}
