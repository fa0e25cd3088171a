package device

import android.os.Build

/**
 * The Android version the device runs.
 */
open class DeviceSdk {
    /** True from Android 9 (API 28), the first version that can swap a thread's traffic tag in one call. */
    open fun hasMinimumSdk(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
