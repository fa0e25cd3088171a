/*
 * Sends every report to android.util.Log at error level under one tag; nothing here stores or
 * sends reports anywhere else.
 */
package crash

import android.util.Log

/**
 * Reports the SDK's caught exceptions and errors. They are printed through android.util.Log.
 */
open class CrashReporter {
    fun report(e: Throwable) {
        Log.e(TAG, e.toString(), e)
    }

    fun reportException(e: Throwable) {
        // Same output as report: the throwable's toString as the message, followed by its stack
        // trace.
        report(e)
    }

    fun reportExceptionWithMessage(e: Throwable, message: String) {
        // The given message replaces the throwable's text, and the stack trace still follows.
        Log.e(TAG, message, e)
    }

    // An error that is not an exception, with the place it happened.
    fun log(message: String, where: String) {
        Log.e(TAG, "$where: $message")
    }

    private companion object {
        const val TAG = "CrashReporter"
    }
}
