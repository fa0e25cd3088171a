/*
 * Stores results as JSON strings: the job type name picks one mapper from JobResultMappers for
 * both writing and reading. A result therefore survives the round trip only when its type has a
 * mapper. JSON write failures become null, while read failures throw.
 */
package app.jobresult.mapper

import app.job.base.JobResult
import app.throughput.TestType
import app.throughput.TestType.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns a result into its JSON string (toModel) and the string back into a result (toEntity),
 * through the mapper of [mappers] for the result's job type.
 */
class JobResultToStringMapper(private val mappers: JobResultMappers) : Mapper<JobResult, String> {

    /**
     * Null when the job type has no mapper or the result can't be written, e.g. a NaN speed.
     */
    override fun toModel(entity: JobResult): String? = try {
        // Only JSONException is caught; any other exception from a mapper reaches the caller.
        mapperFor(entity.jobType)?.serialize(entity)?.toString()
    } catch (e: JSONException) {
        null
    }

    /**
     * The job type comes from the JSON's common fields. Broken JSON or a missing key throws.
     */
    override fun toEntity(model: String): JobResult? {
        val json = JSONObject(model)
        // Unlike broken JSON, readable JSON whose job type has no mapper returns null instead of
        // throwing.
        return mapperFor(json.getString(BaseResultMapper.KEY_JOB_TYPE))?.fromJson(json)
    }

    /**
     * TestType.fromName decides which strings match; VIDEO and NEW_VIDEO share one mapper and so
     * read back as the same result type.
     */
    private fun mapperFor(jobType: String): BaseResultMapper<*>? = when (TestType.fromName(jobType)) {
        DOWNLOAD_SPEED -> mappers.downloadResultMapper
        UPLOAD_SPEED -> mappers.uploadResultMapper
        VIDEO, NEW_VIDEO -> mappers.videoResultMapper
        LATENCY -> mappers.latencyResultMapper
        CORE -> mappers.coreResultMapper
        DAILY -> mappers.dailyResultMapper
        UDP -> mappers.udpProgressResultMapper
        PUBLIC_IP -> mappers.publicIpResultMapper
        REFLECTION -> mappers.reflectionResultMapper
        TRACEROUTE -> mappers.tracerouteProgressResultMapper
        THROUGHPUT_DOWNLOAD -> mappers.throughputDownloadJobResultMapper
        THROUGHPUT_UPLOAD -> mappers.throughputUploadJobResultMapper
        THROUGHPUT_SERVER_RESPONSE -> mappers.throughputServerResponseJobResultMapper
        THROUGHPUT_ICMP -> mappers.icmpJobResultMapper
        SCHEDULER_INFO -> mappers.schedulerInfoResultMapper
        FLUSH_CONNECTION_INFO -> mappers.flushConnectionInfoJobResultMapper
        WIFI_SCAN -> mappers.wifiScanResultMapper
        CONNECTIVITY_ASSISTANT -> mappers.connectivityAssistantJobResultMapper
        WIFI_INFORMATION_ELEMENTS -> mappers.wifiInformationElementsJobResultMapper
        // Job types that keep no result, and unknown names.
        else -> null
    }
}
