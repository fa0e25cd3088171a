package entity

/**
 * One row of the task-stats table: a task's data usage on one network and day. Usage totals are
 * stored as strings; collectionTime is the "consumption_date" column.
 */
data class TestResultEntity(
    val id: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: String,
    val collectionTime: String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String,
    val excludedFromSdkDataUsageLimits: Boolean,
)
