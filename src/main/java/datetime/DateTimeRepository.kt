/*
 * Supplies the current time from System.currentTimeMillis. The other accessors call
 * currentTimeMillisUTC, so a subclass that overrides only that method changes them all, unless it
 * overrides them too.
 */
package datetime

/**
 * The SDK's clock: the device's wall-clock time. Its callers read it under several names; all
 * give currentTimeMillisUTC().
 */
open class DateTimeRepository {
    /** Milliseconds since the epoch. */
    open val now: Long
        get() = currentTimeMillisUTC()

    /**
     * Milliseconds since the epoch, which is UTC.
     */
    open fun currentTimeMillisUTC(): Long = System.currentTimeMillis()

    open fun getCurrentTimeMs(): Long = currentTimeMillisUTC()

    open fun getCurrentDateTime(): Long = currentTimeMillisUTC()
}
