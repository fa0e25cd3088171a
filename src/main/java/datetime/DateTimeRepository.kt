package datetime

/**
 * The SDK's source of the current date and time.
 */
open class DateTimeRepository
