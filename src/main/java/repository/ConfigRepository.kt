package repository

/** The SDK config in use. */
interface ConfigRepository
