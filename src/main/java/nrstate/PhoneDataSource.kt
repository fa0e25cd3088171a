package nrstate

/**
 * The phone's own data, handed to the NR state reader where the device has it.
 */
interface PhoneDataSource
