package schedule

/** A task's schedule as the config gives it. */
data class ScheduleConfig(
    val isLongRunning: Boolean,
)
