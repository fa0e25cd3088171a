package datetime

/**
 * The device's wall-clock time.
 */
open class DateTimeRepository {
    /** Milliseconds since the epoch. */
    open val now: Long
        get() = System.currentTimeMillis()
}
