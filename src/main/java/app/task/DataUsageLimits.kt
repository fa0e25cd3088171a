package app.task

/**
 * A task's data usage limits from its definition.
 */
data class DataUsageLimits(val dataLimit: Long, val dataUsage: Long, val appStatusMode: String)
