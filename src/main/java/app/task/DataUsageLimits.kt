package app.task

/** A task's data usage limit, the usage counted against it, and the app status the limit applies in. */
data class DataUsageLimits(
    val dataLimit: Long,
    val dataUsage: Long,
    val appStatusMode: String,
)
