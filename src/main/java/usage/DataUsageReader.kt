package usage

/** Reads the data the device has used. */
interface DataUsageReader
