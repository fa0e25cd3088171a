package datetime

/**
 * The SDK's clock: the device's wall-clock time.
 */
open class DateTimeRepository {
    /** Milliseconds since the epoch. */
    open val now: Long
        get() = System.currentTimeMillis()

    /**
     * Milliseconds since the epoch, which is UTC.
     */
    open fun currentTimeMillisUTC(): Long = System.currentTimeMillis()

    open fun getCurrentTimeMs(): Long = System.currentTimeMillis()

    open fun getCurrentDateTime(): Long = System.currentTimeMillis()
}
