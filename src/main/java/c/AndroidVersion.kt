/*
 * Gives the app's declared target SDK, not the device's API level.
 */
package c

import android.content.Context

object AndroidVersion {

    /**
     * The target SDK the app was built for, from its manifest.
     */
    @JvmStatic
    fun getTargetSdkVersion(context: Context): Int = context.applicationInfo.targetSdkVersion
}
