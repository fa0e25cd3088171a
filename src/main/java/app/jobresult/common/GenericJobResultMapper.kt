/*
 * Writes any result as the common keys plus whatever its addToJson adds, and reads JSON back as a
 * throughput record.
 */
package app.jobresult.common

import app.job.JobIdFactory.Companion.getStringOrNull
import app.job.base.JobResult
import app.jobresult.mapper.BaseResultMapper
import app.result.ThroughputRecord
import org.json.JSONObject

/**
 * Maps any result: the common fields, and beside them what the result adds of its own. What it
 * reads back is a ThroughputRecord, the record that upload results are stored and parsed as; a
 * result with only the common fields reads back with no measurement.
 */
class GenericJobResultMapper<T : JobResult> : BaseResultMapper<T>() {
    /**
     * The common keys go in first, so an addToJson key with a common key's name overwrites it.
     */
    override fun toJson(input: T): JSONObject = super.toJson(input).also(input::addToJson)

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(input: JSONObject): T = parseCommon(input).run {
        // Only the common keys are required: a missing throughput reads as NaN, missing longs and
        // ints as 0, missing strings as null, and missing events as an empty string.
        ThroughputRecord(
            id, taskId, taskName, timeOfResult, dataEndpoint, jobType, input.optDouble("throughput"),
            input.optLong("transferTime"), getStringOrNull("serverAddress", input), input.optLong("serverDate"),
            input.optLong("byteCount"), input.optInt("status"), input.optInt("dnsLookupTime"),
            input.optInt("connectionTime"), getStringOrNull("requestIds", input), getStringOrNull("cdnPop", input),
            getStringOrNull("speedSamples", input), getStringOrNull("timeSamples", input), input.optString("events"),
        ) as T
    }
}
