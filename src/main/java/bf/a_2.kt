package bf

import android.util.Log

// The dependency graph's default logger: warnings through android.util.Log, no debug lines.
class a_2 : c_2(b_2.WARNING) {

    override fun a(messageLevel: b_2, message: String) {
        if (messageLevel == b_2.DEBUG) {
            Log.d(TAG, message)
        } else {
            Log.w(TAG, message)
        }
    }

    private companion object {
        const val TAG = "DependencyGraph"
    }
}
