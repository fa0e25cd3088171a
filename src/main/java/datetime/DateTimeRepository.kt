package datetime

/**
 * The wall-clock time, in one place so it can be read the same way everywhere.
 */
open class DateTimeRepository {

    open fun getCurrentDateTime(): Long = System.currentTimeMillis()
}
