package crash

/**
 * Reports the SDK's crashes and caught exceptions.
 */
interface CrashReporter
