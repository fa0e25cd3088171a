package repository

/**
 * The device's network state.
 */
interface NetworkStateRepository
