/*
 * Writes every message under one tag.
 */
package bf

import android.util.Log

// The dependency graph's default logger: warnings through android.util.Log, no debug lines.
class AndroidLogger : Logger(LogLevel.WARNING) {

    /**
     * Writes whatever level it is given; dropping lines below WARNING is left to callers, who
     * check isLoggable first.
     */
    override fun log(messageLevel: LogLevel, message: String) {
        if (messageLevel == LogLevel.DEBUG) {
            Log.d(TAG, message)
        } else {
            Log.w(TAG, message)
        }
    }

    private companion object {
        const val TAG = "DependencyGraph"
    }
}
