/*
 * Builds log lines from an optional function name and a message, and writes them at four levels to
 * the platform log under one fixed tag; the throwable overload also attaches the stack trace.
 */
package dev.ixbelio.utils.log

import dev.ixbelio.utils.UtilsSettings

/**
 * Writes to android.util.Log under one tag. [f] names the function the line comes from.
 */
object Log {
    private const val TAG = "SxLog"

    /**
     * With f = "launchEx" and msg = "x" the line is "launchEx: x"; with no f it is "x", and a null
     * msg prints as "null".
     */
    private fun line(msg: String?, f: String?) = if (f == null) "$msg" else "$f: $msg"

    fun i(msg: String?, f: String? = null) {
        android.util.Log.i(TAG, line(msg, f))
    }

    fun w(msg: String?, f: String? = null) {
        android.util.Log.w(TAG, line(msg, f))
    }

    fun d(msg: String?, f: String? = null) {
        android.util.Log.d(TAG, line(msg, f))
    }

    fun e(msg: String?, f: String? = null) {
        android.util.Log.e(TAG, line(msg, f))
    }

    fun e(throwable: Throwable, msg: String?, f: String? = null) {
        android.util.Log.e(TAG, line(msg, f), throwable)
        // printStackTrace writes to standard error, in addition to the trace already attached to
        // the log entry.
        if (UtilsSettings.PRINT_EXCEPTIONS) throwable.printStackTrace()
    }
}
