package gb

/**
 * Maps the cross-task delay config to and from JSON.
 */
open class DelayConfigMapper
