package usage

/**
 * Reads the device's data usage. Collectors hold it and compare by it.
 */
open class DataUsageReader
