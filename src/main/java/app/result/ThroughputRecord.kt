/*
 * Stores one upload measurement as a job result: the shared JobResult fields plus throughput,
 * timing, server, byte count, status and sample fields. Samples are kept as nullable strings and
 * events as a non-null string. addToJson hands the whole record to putFields.
 */
package app.result

import app.job.base.JobResult
import org.json.JSONObject

/**
 * The upload test's stored result. Speed samples are in kbit/s, time samples and times in ms.
 */
data class ThroughputRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val throughput: Double,
    val transferTime: Long,
    val serverAddress: String?,
    val serverDate: Long,
    val byteCount: Long,
    val status: Int,
    val dnsLookupTime: Int,
    val connectionTime: Int,
    val requestIds: String?,
    val cdnPop: String?,
    val speedSamples: String?,
    val timeSamples: String?,
    val events: String
) : JobResult() {
    // What the upload measured goes beside the common fields, under the names here.
    override fun addToJson(jsonObject: JSONObject) = putFields(jsonObject, this)

    companion object {
        // Returns a new record where only the id changes and leaves the argument as it was.
        fun withId(result: ThroughputRecord, id: Long) = result.copy(id = id)
    }
}
