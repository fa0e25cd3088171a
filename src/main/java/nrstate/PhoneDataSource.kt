package nrstate

/** The phone's radio data. */
interface PhoneDataSource
