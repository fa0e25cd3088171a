/*
 * Converts reflection job results between JSONObject and ReflectionResult. The companion fromJson
 * does the parsing so it can be called without an instance, and the overridden fromJson only
 * delegates to it. toJson starts from the base mapper's JSON and adds the result-specific keys.
 */
package app.jobresult.mapper

import app.jobresult.result.ReflectionResult
import org.json.JSONObject

class ReflectionResultMapper : BaseResultMapper<ReflectionResult>() {

    companion object {
        /**
         * Shared fields come from parseCommonResultData, and every other key is read with a
         * throwing getter. A missing or non-coercible key such as DB_VRS_CODE makes the whole
         * parse fail with JSONException rather than returning a partial result.
         */
        fun fromJson(input: JSONObject) : ReflectionResult {
            val common = parseCommonResultData(input)
            val reflection = input.getString("REFLECTION")

            return ReflectionResult(
                id = common.id,
                taskId = common.taskId,
                taskName = common.taskName,
                jobId = common.jobId,
                taskType = common.taskType,
                timestamp = common.timestamp,
                appVrsCode = input.getString("APP_VRS_CODE"),
                dcVrsCode = input.getString("DC_VRS_CODE"),
                dbVrsCode = input.getInt("DB_VRS_CODE"),
                androidVrs = input.getString("ANDROID_VRS"),
                androidSdk = input.getString("ANDROID_SDK"),
                clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
                cohortId = input.getString("COHORT_ID"),
                reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
                reportConfigId = input.getInt("REPORT_CONFIG_ID"),
                configHash = input.getString("CONFIG_HASH"),
                reflection = reflection
            )
        }
    }

    override fun fromJson(input: JSONObject) : ReflectionResult = Companion.fromJson(input)

    /**
     * Each key written here mirrors a key read in fromJson, so renaming it on only one side breaks
     * round trips.
     */
    override fun toJson(input: ReflectionResult) : JSONObject {
        val json = super.toJson(input)
        json.apply {
            put("TIME",input.timestamp)
            put("APP_VRS_CODE",input.appVrsCode)
            put("DC_VRS_CODE",input.dcVrsCode)
            put("DB_VRS_CODE",input.dbVrsCode)
            put("ANDROID_VRS",input.androidVrs)
            put("ANDROID_SDK",input.androidSdk)
            put("CLIENT_VRS_CODE",input.clientVrsCode)
            put("COHORT_ID",input.cohortId)
            put("REPORT_CONFIG_REVISION",input.reportConfigRevision)
            put("REPORT_CONFIG_ID",input.reportConfigId)
            put("CONFIG_HASH",input.configHash)
            put("REFLECTION",input.reflection)
        }
        return json
    }
}
