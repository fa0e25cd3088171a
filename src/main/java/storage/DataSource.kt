package storage

/** A store of the SDK's data. */
interface DataSource
