/*
 * Holds one download throughput measurement: speeds, server and edge details, size, status,
 * timings and sample strings.
 */
package app.jobresult.result

import app.job.base.JobResult

/**
 * Unlike ReflectionResult, timestamp and taskType come before jobId here, so positional
 * construction must follow this order.
 */
data class ThroughputDownloadResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    val timestamp: Long,
    val taskType: String,
    val jobId: String,
    val speed: Double,
    val speedTestBytesOnly: Double,
    val testServer: String?,
    val awsDiagnostic: String?,
    val testSize: Long,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val ttfb: Int,
    val awsEdgeLocation: String?,
    val awsXCache: String?,
    val times: String?,
    val cumulativeBytes: String?,
    val events: String?,
) : JobResult() {
    // The record names of the common fields.
    override val jobType get() = jobId
    override val dataEndpoint get() = taskType
    override val timeOfResult get() = timestamp

    companion object {
        /**
         * Gives a copy with only id replaced; the original is unchanged.
         */
        fun withId(result: ThroughputDownloadResult, id: Long) = result.copy(id = id)
    }
}
