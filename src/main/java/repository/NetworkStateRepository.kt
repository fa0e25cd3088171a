package repository

/** The state of the device's networks. */
interface NetworkStateRepository
