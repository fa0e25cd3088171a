package device

/**
 * The device's hardware, as the SDK's dependencies hand it on.
 */
open class DeviceHardware
