package repository

/**
 * The device's network state as the SDK tracks it.
 */
open class NetworkStateRepository
