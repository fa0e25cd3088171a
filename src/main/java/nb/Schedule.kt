package nb

/** The schedule a task runs on: after initialDelayMs, then every repeatPeriodMs, repeatCount times. */
data class Schedule(
    val isLongRunning: Boolean,
    val initialDelayMs: Long = 0,
    val repeatPeriodMs: Long = 0,
    val repeatCount: Int = 0,
)
