package storage

/**
 * The key-value database helper a remote call can be built with.
 */
open class KeyValueDatabaseHelper
