package app.telephony

/**
 * Filters the phone states a job records.
 */
open class PhoneStateFilter
