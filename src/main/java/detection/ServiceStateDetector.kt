package detection

/**
 * Detects changes of the cellular service state. The speed tests take one but call nothing on it.
 */
open class ServiceStateDetector
