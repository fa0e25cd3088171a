/*
 * Wraps an API level, the device's by default, so another level can be passed in. Each check
 * counts that level or any higher one.
 */
package device

import android.os.Build

/**
 * The device's Android API level and the level checks the SDK makes on it.
 */
open class DeviceSdk(val sdkInt: Int = Build.VERSION.SDK_INT) {

    /**
     * M is API 23.
     */
    fun isAtLeastM(): Boolean = sdkInt >= Build.VERSION_CODES.M

    /**
     * Q is API 29.
     */
    fun isAtLeastQ(): Boolean = sdkInt >= Build.VERSION_CODES.Q

    /**
     * Thread traffic tags are read back per tag (NetworkStatsManager.queryDetailsForUidTag) only
     * from N, so tagging starts there.
     */
    fun hasMinimumSdk(): Boolean = sdkInt >= Build.VERSION_CODES.N
}
