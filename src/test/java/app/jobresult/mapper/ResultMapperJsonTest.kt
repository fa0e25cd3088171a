/*
 * Checks the per-type JSON mappers in JobResultMappers, using sample records from the mapping
 * tests. It covers the keys a mapper writes and reads back, which keys are required and which may
 * be absent, and how JobResultToStringMapper handles a record that cannot be written.
 */
package app.jobresult.mapper

import app.jobresult.result.ThroughputDownloadResult
import app.mapping.samples
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import results.ThroughputResultRecord

class ResultMapperJsonTest {

    private val mappers = JobResultMappers()
    /**
     * Each sample has a distinct job type, so first finds exactly one.
     */
    private fun sample(type: String) = samples.first { it.jobType == type }

    /**
     * Any other exception type, or none at all, fails the check.
     */
    private fun assertThrowsJson(block: () -> Unit) {
        assertThrows(JSONException::class.java) { block() }
    }

    @Test
    fun writesTheKeysItReads() {
        val record = sample("THROUGHPUT_SERVER_RESPONSE") as ThroughputResultRecord
        val json = mappers.throughputServerResponseJobResultMapper.toJson(record)
        assertEquals(1234L, json.getLong("TIME"))
        assertEquals("THROUGHPUT_SERVER_RESPONSE", json.getString("JOB_RESULT_JOB_TYPE"))
        assertEquals(2.0, json.getDouble("throughput_server_response_max_latency"), 0.0)
        // A null events field is left out of the JSON rather than written as null.
        assertFalse(json.has("throughput_server_response_events"))
        // getInt truncates a fraction.
        json.put("throughput_server_response_packets_sent", 12.9)
        assertEquals(12, ThroughputServerResponseResultMapper.fromJson(json).packetsSent)
    }

    @Test
    fun requiredKeysThrowAndOptionalOnesMayBeAbsent() {
        val reflection = mappers.reflectionResultMapper.toJson(sample("REFLECTION") as app.jobresult.result.ReflectionResult)
        // A copy is used here so that the removal does not affect the next check, which changes
        // the original.
        assertThrowsJson { ReflectionResultMapper.fromJson(JSONObject(reflection.toString()).apply { remove("REFLECTION") }) }
        // A value of the wrong kind under DB_VRS_CODE makes reading fail.
        assertThrowsJson { ReflectionResultMapper.fromJson(reflection.apply { put("DB_VRS_CODE", "x") }) }

        val scheduler = mappers.schedulerInfoResultMapper.toJson(sample("SCHEDULER_INFO") as app.jobresult.result.SchedulerInfoResult)
        assertThrowsJson { SchedulerInfoResultMapper.fromJson(scheduler.apply { remove("JOB_RESULT_TRIGGER_TYPE") }) }

        val download = mappers.throughputDownloadJobResultMapper.toJson(sample("THROUGHPUT_DOWNLOAD") as ThroughputDownloadResult)
        download.remove("THROUGHPUT_DOWNLOAD_TEST_SERVER")
        // A missing test server is allowed and reads back as null.
        assertNull(ThroughputDownloadResultMapper.fromJson(download).testServer)
        assertThrowsJson { ThroughputDownloadResultMapper.fromJson(download.apply { remove("THROUGHPUT_DOWNLOAD_TTFA") }) }

        // A common key is required by every mapper.
        val core = mappers.coreResultMapper.toJson(sample("CORE") as app.testresult.CoreResult)
        // This calls the mapper instance, not the companion used above, since the core mapper is
        // only reached through JobResultMappers.
        assertThrowsJson { mappers.coreResultMapper.fromJson(core.apply { remove("TIME") }) }
    }

    @Test
    fun aResultThatCannotBeWrittenGivesNoJson() {
        val record = sample("THROUGHPUT_SERVER_RESPONSE") as ThroughputResultRecord
        // org.json refuses NaN doubles, so writing fails and the string mapper returns null
        // instead of throwing.
        assertNull(JobResultToStringMapper(mappers).toModel(record.copy(avgLatency = Double.NaN)))
    }
}
