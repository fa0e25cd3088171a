package app.job

/**
 * Gives jobs their ids.
 */
open class JobIdFactory
