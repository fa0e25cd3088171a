package app.telephony

/** The phone state of one subscription. */
interface PhoneStateRepository
