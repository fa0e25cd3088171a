package datetime

/**
 * The SDK's clock.
 */
open class DateTimeRepository {
    /**
     * Milliseconds since the epoch, which is UTC.
     */
    open fun currentTimeMillisUTC(): Long = System.currentTimeMillis()
}
