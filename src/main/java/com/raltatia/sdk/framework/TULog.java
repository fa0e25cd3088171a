/*
 * Writes one log entry at the given priority. With a throwable, the stack trace follows the
 * message on new lines in the same entry.
 */
package com.raltatia.sdk.framework;

import android.util.Log;

public final class TULog {

    /**
     * Prints the message at the given android.util.Log priority, with the throwable's stack trace
     * when there is one.
     */
    public static void utilitiesLog(int priority, String tag, String message, Throwable throwable) {
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }

    private TULog() { }
}
