/*
 * Converts job results to and from JSON, with the format chosen by the constructor's variant: 0
 * handles ConnectivityJobResult and any other value handles DiagnosticsReport. serialize and
 * toJson route to the same writer and fromJson to the matching reader, so the same variant must be
 * used on both sides. Writing a connectivity result starts from the base mapper's JSON and then
 * appends the job's own entries. Reading parses the common fields first and then the job-specific
 * keys.
 */
package connectivity.job

import app.jobresult.mapper.BaseResultMapper
import assistant.ConnectivityAssistantResult
import app.job.base.JobResult
import measurement.DiagnosticsReport
import measurement.LocationInfo
import org.json.JSONException
import org.json.JSONObject
import util.getOptionalInt
import util.getOptionalLong
import util.getOptionalString
import util.putOptional

// Variant 0 maps ConnectivityJobResult, any other variant maps DiagnosticsReport.
class ConnectivityJobResultMapper(private val variant: Int) : BaseResultMapper<JobResult>() {
    /**
     * The unchecked cast throws if o is null or is not the type for this variant.
     */
    override fun serialize(o: Any?): Any? = when (variant) {
        0 -> jobResultToJson(o as ConnectivityJobResult)
        else -> wifiReportToJson(o as DiagnosticsReport)
    }
    override fun fromJson(o: Any?): Any? = when (variant) {
        0 -> parseJobResult(o as JSONObject)
        else -> {
            // Keys read with getString, getInt or getLong are required: a missing or mistyped one
            // throws JSONException and no report is built. The remaining fields go through the
            // util optional readers.
            val map = o as JSONObject
            val common = BaseResultMapper.parseCommon(map)
            DiagnosticsReport(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            wifiBssid = map.getString("wifi_bssid"),
            wifiSsid = map.getString("wifi_ssid"),
            wifiRssi = map.getInt("wifi_rssi"),
            wifiFrequency = map.getInt("wifi_frequency"),
            wifiCapabilities = map.getString("wifi_capabilities"),
            wifiChannelWidth = getOptionalInt("wifi_channel_width", map),
            wifiStandard = getOptionalInt("wifi_standard", map),
            wifiInformationElements = getOptionalString("wifi_information_elements", map),
            wifiScanLocation = LocationInfo.fromJsonString(getOptionalString("wifi_scan_location", map)),
            appVrsCode = map.getString("APP_VRS_CODE"),
            dcVrsCode = map.getString("DC_VRS_CODE"),
            dbVrsCode = map.getInt("DB_VRS_CODE"),
            androidVrs = map.getString("ANDROID_VRS"),
            androidSdk = map.getInt("ANDROID_SDK"),
            clientVrsCode = map.getLong("CLIENT_VRS_CODE"),
            cohortId = map.getString("COHORT_ID"),
            reportConfigRevision = map.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = map.getInt("REPORT_CONFIG_ID"),
            configHash = map.getString("CONFIG_HASH"),
            connectionId = getOptionalString("CONNECTION_ID", map),
            connectionStartTime = getOptionalLong("CONNECTION_START_TIME", map)
        )
        }
    }
    /**
     * Uses the same dispatch as serialize, but is typed to JSONObject for callers that need the
     * object itself.
     */
    override fun toJson(jobResult: JobResult): JSONObject = when (variant) {
        0 -> jobResultToJson(jobResult as ConnectivityJobResult)
        else -> wifiReportToJson(jobResult as DiagnosticsReport)
    }

    fun parseJobResult(map: JSONObject): ConnectivityJobResult {
        val common = BaseResultMapper.parseCommon(map)
        // Both the array and the entity id are required; getJSONArray and getString throw
        // JSONException when the key is missing.
        val crArray = map.getJSONArray(KEY)
        val entityId = map.getString(KEY_ENTITY_ID)

        val results = mutableListOf<ConnectivityAssistantResult>()

        crArray.length().let { len ->
            if (len > 0) {
                0.until(len).forEach { i ->
                    val result = crArray.getJSONObject(i).toString()
                    var crResult: ConnectivityAssistantResult? = null
                    if (!result.isNullOrBlank()) {
                        try {
                            val crJsonObject = JSONObject(result)
                            // priority falls back to 100 when absent, result_code is required and
                            // android_intent_uri is optional. A JSONException here leaves crResult
                            // null and drops only this element. Example: an array of three where
                            // the second element lacks result_code yields a list of two.
                            crResult = ConnectivityAssistantResult(
                                crJsonObject.optInt("priority", 100),
                                crJsonObject.getInt("result_code"),
                                getOptionalString("android_intent_uri", crJsonObject)
                            )
                        } catch (e: JSONException) {
                            "Trying to parse invalid JSON: $result"
                        }
                    }
                    // Only parsed elements are added, so the input order is kept among the
                    // elements that remain.
                    crResult?.let { results.add(it) }
                }
            }
        }

        return ConnectivityJobResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            connectivityAssistantResults = results,
            entityId = entityId
        )
    }

    /**
     * Writes no common job fields, unlike jobResultToJson. The version, config and connection keys
     * use the same names that fromJson reads back.
     */
    fun wifiReportToJson(report: DiagnosticsReport): JSONObject {
        val map = JSONObject()
        map.put("APP_VRS_CODE", report.appVrsCode)
        map.put("DC_VRS_CODE", report.dcVrsCode)
        map.put("DB_VRS_CODE", report.dbVrsCode)
        map.put("ANDROID_VRS", report.androidVrs)
        map.put("ANDROID_SDK", report.androidSdk)
        map.put("CLIENT_VRS_CODE", report.clientVrsCode)
        map.put("COHORT_ID", report.cohortId)
        map.put("REPORT_CONFIG_REVISION", report.reportConfigRevision)
        map.put("REPORT_CONFIG_ID", report.reportConfigId)
        map.put("CONFIG_HASH", report.configHash)
        map.putOptional("CONNECTION_ID", report.connectionId)
        map.putOptional("CONNECTION_START_TIME", report.connectionStartTime)
        map.putOptional("wifi_bssid", report.wifiBssid)
        map.putOptional("wifi_ssid", report.wifiSsid)
        map.putOptional("wifi_rssi", report.wifiRssi)
        map.putOptional("wifi_frequency", report.wifiFrequency)
        map.putOptional("wifi_capabilities", report.wifiCapabilities)
        map.putOptional("wifi_channel_width", report.wifiChannelWidth)
        map.putOptional("wifi_standard", report.wifiStandard)
        map.putOptional("wifi_information_elements", report.wifiInformationElements)
        map.putOptional("wifi_scan_location", report.wifiScanLocation?.toJsonString())
        return map
    }

    fun jobResultToJson(jobResult: ConnectivityJobResult): JSONObject {
        // Order matters: the base toJson builds the object first, and then addToJson adds the
        // assistant array and the entity id into it.
        val jsonObject = super.toJson(jobResult)
        jobResult.addToJson(jsonObject)
        return jsonObject
    }

    companion object {
        /**
         * Must stay equal to the literal keys written in ConnectivityJobResult.addToJson, or
         * parseJobResult cannot find them.
         */
        const val KEY = "CONNECTIVITY_ASSISTANT_JOB_RESULT"
        const val KEY_ENTITY_ID = "CONNECTIVITY_ASSISTANT_ENTITY_ID"
    }
}
