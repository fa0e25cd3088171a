/*
 * Holds no state; release does nothing, so it can be called any number of times.
 */
package app.data.store

/**
 * The device's state the SDK follows while it collects. It follows none today, so a release on
 * disabling collection has nothing to let go.
 */
class DeviceRepositoryImpl {
    fun release() {}
}
