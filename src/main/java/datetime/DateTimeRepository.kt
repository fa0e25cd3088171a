package datetime

/** The device clock. */
open class DateTimeRepository {
    open fun getCurrentTimeMs(): Long = System.currentTimeMillis()
}
