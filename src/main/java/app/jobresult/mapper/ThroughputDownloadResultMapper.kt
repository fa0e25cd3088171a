/*
 * Converts throughput download job results between JSONObject and ThroughputDownloadResult.
 * Parsing lives in the companion so it needs no instance, and the overridden fromJson delegates to
 * it. toJson extends the base mapper's JSON with the download keys. Numeric fields are read with
 * throwing getters, while the string fields go through JobIdFactory's get and put helpers on both
 * sides.
 */
package app.jobresult.mapper

import app.job.JobIdFactory
import app.jobresult.result.ThroughputDownloadResult
import org.json.JSONObject

class ThroughputDownloadResultMapper : BaseResultMapper<ThroughputDownloadResult>() {

    companion object {
        fun fromJson(input: JSONObject) : ThroughputDownloadResult {
            val common = parseCommonResultData(input)
            // getDouble throws JSONException when the key is missing or its value is not numeric,
            // so a result lacking either speed key fails to parse.
            val speed = input.getDouble("THROUGHPUT_DOWNLOAD_SPEED")
            val speedTestBytesOnly = input.getDouble("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY")

            // These strings are read through JobIdFactory.getStringOrNull and written back with
            // putStringOrNull in toJson, so the pair must stay in step for each field to
            // round-trip.
            val testServer = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_TEST_SERVER",input)
            val awsDiagnostic = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC",input)

            val testSize = input.getLong("THROUGHPUT_DOWNLOAD_TEST_SIZE")
            val testStatus = input.getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS")

            // getInt coerces any JSON number, so a stored value of 12.7 would come back as 12.
            val dnsLookupTime = input.getInt("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME")
            val ttfa = input.getInt("THROUGHPUT_DOWNLOAD_TTFA")
            val ttfb = input.getInt("THROUGHPUT_DOWNLOAD_TTFB")

            val awsEdgeLocation = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION",input)
            val awsXCache = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_AWS_X_CACHE",input)

            val times = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_TIMES",input)
            val cumulativeBytes = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES",input)
            val events = JobIdFactory.getStringOrNull("THROUGHPUT_DOWNLOAD_EVENTS",input)


            return ThroughputDownloadResult(
                id = common.id,
                taskId = common.taskId,
                taskName = common.taskName,
                timestamp = common.timestamp,
                taskType = common.taskType,
                jobId = common.jobId,
                speed = speed,
                speedTestBytesOnly = speedTestBytesOnly,
                testServer = testServer,
                awsDiagnostic = awsDiagnostic,
                testSize = testSize,
                testStatus = testStatus,
                dnsLookupTime = dnsLookupTime,
                ttfa = ttfa,
                ttfb = ttfb,
                awsEdgeLocation = awsEdgeLocation,
                awsXCache = awsXCache,
                times = times,
                cumulativeBytes = cumulativeBytes,
                events = events
            )
        }
    }

    override fun fromJson(input: JSONObject) : ThroughputDownloadResult = Companion.fromJson(input)

    override fun toJson(input: ThroughputDownloadResult) : JSONObject {
        val json = super.toJson(input)
        json.apply {
            // JSONObject.put with a double throws JSONException for NaN or infinite values, so a
            // non-finite speed aborts serialization.
            put("THROUGHPUT_DOWNLOAD_SPEED",input.speed)
            put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY",input.speedTestBytesOnly)

            // The key strings here must match those in fromJson exactly. JSONObject keeps no
            // order, so only the names matter.
            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_TEST_SERVER",input.testServer)
            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC",input.awsDiagnostic)

            put("THROUGHPUT_DOWNLOAD_TEST_SIZE",input.testSize)
            put("THROUGHPUT_DOWNLOAD_TEST_STATUS",input.testStatus)

            put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME",input.dnsLookupTime)
            put("THROUGHPUT_DOWNLOAD_TTFA",input.ttfa)
            put("THROUGHPUT_DOWNLOAD_TTFB",input.ttfb)

            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION",input.awsEdgeLocation)
            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_AWS_X_CACHE",input.awsXCache)

            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_TIMES",input.times)
            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES",input.cumulativeBytes)
            JobIdFactory.putStringOrNull(json,"THROUGHPUT_DOWNLOAD_EVENTS",input.events)
        }

        return json
    }

}
