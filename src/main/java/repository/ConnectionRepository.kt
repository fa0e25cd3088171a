package repository

/** The device's network connections. */
interface ConnectionRepository
