package z4

import android.content.Context

/**
 * The application context handed to the SDK's helpers.
 */
class AppContext(val context: Context)
