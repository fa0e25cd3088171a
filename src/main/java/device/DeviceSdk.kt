package device

/**
 * The device's Android SDK level.
 */
open class DeviceSdk
