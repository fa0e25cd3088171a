package schedule

/**
 * When a task runs: after initialDelayMs, then every repeatPeriodMs, repeatCount times.
 */
data class ScheduleConfig(val initialDelayMs: Long, val repeatPeriodMs: Long, val repeatCount: Int)
