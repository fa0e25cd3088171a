package app.jobresult.common

import app.job.base.JobResult
import app.jobresult.mapper.BaseResultMapper
import app.testresult.ThroughputRecord
import org.json.JSONObject

/**
 * Maps the common fields of any result. What it reads back is a ThroughputRecord, the record that
 * upload results are stored and parsed as.
 */
class GenericJobResultMapper<T : JobResult> : BaseResultMapper<T>() {
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(input: JSONObject): T = parseCommon(input).run {
        ThroughputRecord(id, taskId, taskName, timeOfResult, dataEndpoint, jobType) as T
    }
}
