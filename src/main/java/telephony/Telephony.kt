package telephony

/** The device's telephony. */
interface Telephony
