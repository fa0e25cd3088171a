package schedule

/**
 * When a task runs: after initialDelayMs, then every repeatPeriodMs, repeatCount times; a
 * long-running task keeps running once started.
 */
data class ScheduleConfig(
    val initialDelayMs: Long = 0,
    val repeatPeriodMs: Long = 0,
    val repeatCount: Int = 0,
    val isLongRunning: Boolean = false,
)
