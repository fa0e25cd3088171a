package usage

/** Reads the data the device has used. */
interface DataUsageReader {
    // Bytes received since the device started.
    fun getRxBytes(): Long

    // Bytes sent since the device started.
    fun getTxBytes(): Long
}
