package z4

/**
 * Makes the telephony readers.
 */
open class TelephonyFactory
