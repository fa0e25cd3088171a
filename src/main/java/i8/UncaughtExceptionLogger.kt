/*
 * Handles a thread's uncaught exception by writing it to the Android error log with its stack
 * trace, and does nothing more.
 */
package i8

import android.util.Log

/**
 * Handler for threads' uncaught exceptions: logs the exception with the thread's name.
 */
class UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("UncaughtExceptionLogger", "Uncaught exception in thread " + thread.name, throwable)
    }
}
