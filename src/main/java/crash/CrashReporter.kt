package crash

/**
 * Reports the SDK's caught exceptions.
 */
open class CrashReporter
