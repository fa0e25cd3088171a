/*
 * Delegates both directions to the generic mapper and keeps only the common fields of what it
 * reads.
 */
package app.jobresult.mapper

import app.job.base.JobResult
import app.jobresult.common.GenericJobResultMapper
import app.testresult.FlushConnectionInfoResult
import org.json.JSONObject

/**
 * Goes through the generic mapper both ways and rebuilds a FlushConnectionInfoResult from what it
 * reads.
 */
class FlushConnectionInfoResultMapper(
    private val genericMapper: GenericJobResultMapper<JobResult>,
) : BaseResultMapper<FlushConnectionInfoResult>() {

    override fun toJson(input: FlushConnectionInfoResult): JSONObject = genericMapper.toJson(input)

    /**
     * The generic mapper reads a ThroughputRecord; its measurements are dropped, and only the six
     * common values go into the new result.
     */
    override fun fromJson(input: JSONObject) = genericMapper.fromJson(input).run {
        FlushConnectionInfoResult(id, taskId, taskName, jobType, dataEndpoint, timeOfResult)
    }
}
