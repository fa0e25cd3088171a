/*
 * Reads PowerManager.isInteractive on each call; with no power service, the screen counts as off.
 */
package detection

import android.content.Context
import android.os.PowerManager

/**
 * Whether the screen is on.
 */
class ScreenStateDetector(context: Context) {

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?

    fun isScreenOn(): Boolean = powerManager?.isInteractive == true
}
