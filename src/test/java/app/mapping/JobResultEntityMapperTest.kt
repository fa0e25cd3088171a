/*
 * Checks JobResultEntityMapper on one sample of each job type that keeps a result. Every sample
 * must turn into a JobResultEntity and back into an equal result. The second test covers types,
 * JSON and inputs that give null instead. samples is shared with the JSON mapper tests, and each
 * of its entries has a distinct job type.
 */
package app.mapping

import app.jobresult.mapper.JobResultMappers
import app.jobresult.mapper.JobResultToStringMapper
import app.result.ThroughputRecord
import app.jobresult.result.ReflectionResult
import app.jobresult.result.SchedulerInfoResult
import app.jobresult.result.ThroughputDownloadResult
import app.testresult.*
import app.throughput.TestType
import app.throughput.TestType.*
import assistant.ConnectivityAssistantResult
import connectivity.job.ConnectivityJobResult
import datetime.DateTimeRepository
import entity.JobResultEntity
import measurement.DiagnosticsReport
import measurement.LocationInfo
import measurement.TraceRouteResult
import org.junit.Assert.*
import org.junit.Test
import results.ThroughputResultRecord

/**
 * Supplies the arguments every result shares: id 7, 3, the task name, the type's name, the data
 * URL and time 1234.
 */
private fun <R> common(type: TestType, result: (Long, Long, String, String, String, Long) -> R) =
    result(7, 3, "task", type.name, "https://data", 1234)

/** One result of each job type that keeps a result. */
internal val samples = listOf(
    common(DOWNLOAD_SPEED, ::DownloadSpeedResult), common(UPLOAD_SPEED, ::UploadSpeedResult),
    common(VIDEO, ::TestEvents), common(NEW_VIDEO, ::TestEvents), common(LATENCY, ::LatencyResult),
    common(CORE, ::CoreResult), common(DAILY, ::DailyResult), common(UDP, ::UdpResult),
    common(PUBLIC_IP, ::PublicIpResult), common(THROUGHPUT_ICMP, ::ThroughputIcmpResult),
    common(FLUSH_CONNECTION_INFO, ::FlushConnectionInfoResult),
    common(WIFI_INFORMATION_ELEMENTS, ::WifiInformationElementsResult),
    ThroughputRecord(7, 3, "task", 1234, "https://data", "THROUGHPUT_UPLOAD", 1.5, 9, "srv", 5, 64, 0, 1, 2, null, "pop", null, null, "[]"),
    ReflectionResult(7, 3, "task", "REFLECTION", "https://data", 1234, "1.0", "2.0", 3, "15", "35", 4, "c", 5, 6, "h", "r"),
    SchedulerInfoResult(7, 3, "task", "SCHEDULER_INFO", "https://data", 1234, "screen_on"),
    ThroughputDownloadResult(7, 3, "task", 1234, "https://data", "THROUGHPUT_DOWNLOAD", 1.5, 1.25, "srv", null,
        100, 0, 12, 20, 30, "edge", null, "1,2", "10,20", "ev"),
    ThroughputResultRecord(7, 3, "task", 1234, "https://data", "THROUGHPUT_SERVER_RESPONSE", 1.0, 2.0, 1.5,
        0.1, 0.2, 0.15, 10, 1, 10.0, 2, 20.0, "srv", 10, 64, 100, 0, 5, "1,2", "3,4", "1,2", null),
    TraceRouteResult(7, 3, "task", "TRACEROUTE", "https://data", 1234, "[hop]", null, "host", "127.0.0.1"),
    DiagnosticsReport(7, 3, "task", "WIFI_SCAN", "https://data", 1234, "aa:bb", "ssid", -50, 2412, "[WPA2]", 20,
        null, "ie", LocationInfo(1.5, 2.5), "1.0", "2.0", 3, "15", 35, 4, "c", 5, 6, "h", "conn", 99),
    ConnectivityJobResult(7, 3, "task", "CONNECTIVITY_ASSISTANT", "https://data", 1234,
        listOf(ConnectivityAssistantResult(1, 2, "intent://a"), ConnectivityAssistantResult(100, 3, null)), "e1"),
)

class JobResultEntityMapperTest {

    // A fixed clock makes the entity's third field a known 5000.
    private val clock = object : DateTimeRepository() {
        override fun currentTimeMillisUTC() = 5000L
    }
    private val mapper = JobResultEntityMapper(clock, JobResultToStringMapper(JobResultMappers()))

    @Test
    fun storesAndRestoresEveryJobTypeWithAResult() {
        for (result in samples) {
            val entity = mapper.toEntity(result)!!
            // The JSON body is taken from the entity itself. Every other field follows from the
            // shared sample values and the clock.
            assertEquals(JobResultEntity(7, 1234, 5000, result.jobType, "https://data", entity.resultJson), entity)
            assertEquals(result, mapper.toModel(entity))
            // The restored result takes the entity's id.
            assertEquals(result.jobType, 99L, mapper.toModel(entity.copy(id = 99))!!.id)
        }
        // Twenty samples with twenty distinct types, so none is tested twice.
        assertEquals(20, samples.map { it.jobType }.toSet().size)
        assertEquals(WIFI_SCAN, TestType.fromName("WIFI_SCAN"))
    }

    @Test
    fun givesNullForWhatCannotBeRestored() {
        val json = mapper.toEntity(samples.first { it.jobType == "REFLECTION" })!!.resultJson
        // Unknown type, a type without a stored result, broken JSON, JSON of another type.
        for ((type, body) in listOf("bogus" to json, "UPDATE_CONFIG" to json, "CORE" to "{broken", "CORE" to json)) {
            // The type is passed as the message, so a failure names the case that failed.
            assertNull(type, mapper.toModel(JobResultEntity(1, 2, 3, type, "", body)))
        }
        assertNull(TestType.fromName("bogus"))
        assertNull(mapper.toEntity(null))
        assertNull(mapper.toModel(null))
        // A result of a type without a mapper gives no entity.
        assertNull(mapper.toEntity(common(SEND_RESULTS, ::CoreResult)))
    }
}
