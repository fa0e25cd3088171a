package repository

/**
 * The device's connections. The speed tests and tasks hand it on but call nothing on it.
 */
open class ConnectionRepository
