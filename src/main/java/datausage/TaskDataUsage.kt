/*
 * Holds one task run's data usage record and splits a byte count between its foreground and
 * background fields. Each companion function returns either the count or zero: a "core" task gets
 * zero on both sides, a background run counts only to background, and any other run counts only to
 * foreground.
 */
package datausage

import networktype.NetworkType

data class TaskDataUsage(
  val taskName: String,
  val networkType: Int,
  val networkConnectionType: Int,
  val networkGeneration: NetworkType,
  val collectionTime: Long,
  val foregroundExecutionCount: Int,
  val backgroundExecutionCount: Int,
  val foregroundDataUsage: Long,
  val backgroundDataUsage: Long,
  val foregroundDownloadDataUsage: Long,
  val backgroundDownloadDataUsage: Long,
  val foregroundUploadDataUsage: Long,
  val backgroundUploadDataUsage: Long,
  val excludedFromSdkDataUsageLimits: Boolean
) {

  companion object DataUsageCalculator {
    /**
     * Example: task "sync", background false, 500 bytes gives 500 here and 0 from backgroundUsage;
     * with background true the results swap.
     */
    fun foregroundUsage(taskName: String, background: Boolean, dataUsage: Long): Long {
      return when {
        taskName == "core" -> 0 // Core usage doesnt count to any task.
        background -> {
          // Background usage doesnt count to foreground tasks.
          0
        }
        else -> dataUsage
      }
    }

    fun backgroundUsage(taskName: String, background: Boolean, dataUsage: Long): Long {
      return when {
        taskName == "core" -> 0 // Core usage doesnt count to any task.
        background -> dataUsage
        else -> 0
      }
    }
  }
}
