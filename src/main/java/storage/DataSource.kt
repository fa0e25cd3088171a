package storage

/**
 * A store the SDK's tasks are loaded from.
 */
interface DataSource
