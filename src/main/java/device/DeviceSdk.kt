package device

/** The Android version the device runs. */
open class DeviceSdk
