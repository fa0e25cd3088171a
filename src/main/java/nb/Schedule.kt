package nb

/** The schedule a task runs on. */
data class Schedule(
    val isLongRunning: Boolean,
)
