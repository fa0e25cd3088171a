/*
 * Converts scheduler info job results between JSONObject and SchedulerInfoResult, adding only the
 * trigger type on top of the common fields handled by the base mapper and parseCommonResultData.
 */
package app.jobresult.mapper

import app.jobresult.result.SchedulerInfoResult
import org.json.JSONObject

class SchedulerInfoResultMapper : BaseResultMapper<SchedulerInfoResult>() {

    companion object {
        fun fromJson(input: JSONObject) : SchedulerInfoResult {

            val common = parseCommonResultData(input)
            // getString throws JSONException when JOB_RESULT_TRIGGER_TYPE is absent, so results
            // without a trigger type cannot be parsed.
            val triggerType = input.getString("JOB_RESULT_TRIGGER_TYPE")
            return SchedulerInfoResult(
                id = common.id,
                taskId = common.taskId,
                timestamp= common.timestamp,
                taskName = common.taskName,
                jobId = common.jobId,
                taskType = common.taskType,
                triggerType = triggerType
            )
        }
    }

    override fun fromJson(input: JSONObject) : SchedulerInfoResult = Companion.fromJson(input)

    override fun toJson(input: SchedulerInfoResult) : JSONObject {
        val json = super<BaseResultMapper>.toJson(input)
        json.apply {
            put("JOB_RESULT_TRIGGER_TYPE",input.triggerType)
        }

        return json
    }
}
