/*
 * Converts job results to stored rows and back. toEntity turns a result into JSON through the
 * injected mapper. It wraps that JSON with the result's id, time, job type and data endpoint, plus
 * a timestamp read from dateTimeRepository at mapping time. toModel reads the row's job type name
 * and picks the concrete result class for that type. It then rebuilds the result from the JSON
 * through the same injected mapper and passes it with the row's id to withId. The injected mapper
 * works in both directions: its toModel turns a result into a string, and its toEntity turns a
 * string back into a result.
 */
package app.mapping

import connectivity.job.ConnectivityJobResult
import entity.JobResultEntity
import app.job.base.JobResult
import app.jobresult.mapper.JobResultToStringMapper
import app.jobresult.mapper.Mapper
import app.testresult.CoreResult
import app.testresult.DailyResult
import app.testresult.DownloadSpeedResult
import app.testresult.FlushConnectionInfoResult
import app.testresult.LatencyResult
import app.testresult.PublicIpResult
import app.jobresult.result.ReflectionResult
import app.jobresult.result.SchedulerInfoResult
import app.testresult.TestEvents
import app.jobresult.result.ThroughputDownloadResult
import app.testresult.ThroughputIcmpResult
import app.result.ThroughputRecord
import results.ThroughputResultRecord
import measurement.TraceRouteResult
import app.testresult.UdpResult
import app.testresult.UploadSpeedResult
import app.testresult.WifiInformationElementsResult
import app.testresult.WifiScanResult
import app.throughput.TestType
import app.throughput.TestType.*
import datetime.DateTimeRepository

/**
 * Maps a [JobResult] to a [JobResultEntity] and back.
 *
 * Mapping back returns null for unknown job types, for job types without a stored result and
 * when the stored JSON can't be mapped.
 */
class JobResultEntityMapper(
    @JvmField val dateTimeRepository: DateTimeRepository,
    jobResultMapper: JobResultToStringMapper
) : Mapper<JobResultEntity?, JobResult?> {

    /**
     * Holds the constructor's JobResultToStringMapper, seen only through the Mapper interface.
     * This class calls its toModel to get JSON from a result and its toEntity to rebuild a result
     * from JSON, the reverse of this class's own method names.
     */
    @JvmField
    val jobResultMapper: Mapper<JobResult, String>

    /**
     * The field has no initialiser, so this block must assign it before any method runs; it stores
     * the very instance passed in.
     */
    init {
        this.jobResultMapper = jobResultMapper
    }

    /**
     * Returns null for a null result and for a result the injected mapper turns into null JSON.
     * Nothing is caught here, so an exception from the injected mapper or from dateTimeRepository
     * reaches the caller, unlike toModel, which turns exceptions into null.
     */
    override fun toEntity(jobResult: JobResult?): JobResultEntity? {
        if (jobResult != null) {
            // A null JSON string skips building the entity and falls through to the null return.
            val json = jobResultMapper.toModel(jobResult)
            if (json != null) {
                // The arguments go in the order id, time of result, current UTC millis, job type,
                // data endpoint, JSON. The third value is read when this method runs, not taken
                // from the result's own timeOfResult.
                return JobResultEntity(jobResult.id,
                                       jobResult.timeOfResult,
                                       dateTimeRepository.currentTimeMillisUTC(),
                                       jobResult.jobType,
                                       jobResult.dataEndpoint,
                                       json)
            }
        }
        return null
    }

    /**
     * Each entity yields at most one result, chosen by its jobType string; every path other than a
     * filled branch ends in null.
     */
    override fun toModel(jobResultEntity: JobResultEntity?): JobResult? {
        // Stays null unless a branch below assigns it.
        var jobResult: JobResult? = null
        if (jobResultEntity != null) {
            // The when below has a branch for a null TestType, which leaves the result null.
            val testType = TestType.fromName(jobResultEntity.jobType)
            try {
                when (testType) {
                    // No matching TestType: the entity is skipped and null is returned without
                    // reading its JSON.
                    null -> {
                    }
                    // These job types never yield a result here, whatever their stored JSON holds.
                    // A type that should be read back from JSON needs a branch of its own below.
                    UPDATE_CONFIG, VALID_LOCATION, OPTIONAL_LOCATION, MANDATORY_LOCATION, FRESH_LOCATION_OR_WIFI_IP, SEND_RESULTS, SEND_DAILY_RESULTS, SEND_SINGLE_TASK_RESULT, TRIM_DATABASE_TABLES, LOW_DATA_TRANSFER                                                                                        -> {
                    }
                    // Each branch follows the same steps. It rebuilds an object from the JSON,
                    // casts it to the class for this type, and returns null at once if that gives
                    // null. Otherwise it passes the object with the entity's id to withId, whose
                    // return becomes the result.
                    DOWNLOAD_SPEED                                                                                                                                                                                  -> {
                        val downloadSpeedResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as DownloadSpeedResult?
                                ?: return null
                        jobResult = DownloadSpeedResult.withId(downloadSpeedResult, jobResultEntity.id)
                    }
                    UPLOAD_SPEED                                                                                                                                                                                    -> {
                        val uploadSpeedResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as UploadSpeedResult? ?: return null
                        jobResult = UploadSpeedResult.withId(uploadSpeedResult, jobResultEntity.id)
                    }
                    // VIDEO and NEW_VIDEO share one result class, TestEvents, and unlike the other
                    // branches call withId on the instance rather than through the class.
                    VIDEO, NEW_VIDEO                                                                                                                                                                                -> {
                        // Silences the compiler's inaccessible-type diagnostic for this cast.
                        @Suppress("INACCESSIBLE_TYPE")
                        val videoTestResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as TestEvents? ?: return null
                        jobResult = videoTestResult.withId(jobResultEntity.id)
                    }
                    LATENCY                                                                                                                                                                                         -> {
                        val latencyResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as LatencyResult?
                            ?: return null
                        jobResult = LatencyResult.withId(latencyResult, jobResultEntity.id)
                    }
                    CORE                                                                                                                                                                                            -> {
                        val coreResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as CoreResult?
                            ?: return null
                        jobResult = CoreResult.withId(coreResult, jobResultEntity.id)
                    }
                    DAILY                                                                                                                                                                                           -> {
                        val dailyResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as DailyResult?
                            ?: return null
                        jobResult = DailyResult.withId(dailyResult, jobResultEntity.id)
                    }
                    UDP                                                                                                                                                                                             -> {
                        val udpResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as UdpResult? ?: return null
                        jobResult = UdpResult.withId(udpResult, jobResultEntity.id)
                    }
                    PUBLIC_IP                                                                                                                                                                                       -> {
                        val publicIpResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as PublicIpResult?
                            ?: return null
                        jobResult = PublicIpResult.withId(publicIpResult, jobResultEntity.id)
                    }
                    REFLECTION                                                                                                                                                                                      -> {
                        val reflectionResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as ReflectionResult?
                            ?: return null
                        jobResult = ReflectionResult.withId(reflectionResult, jobResultEntity.id)
                    }
                    // TraceRouteResult is imported from the measurement package, not
                    // app.testresult like most of its neighbours; the cast needs that exact class.
                    TRACEROUTE                                                                                                                                                                                      -> {
                        val traceRouteResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as TraceRouteResult?
                            ?: return null
                        jobResult = TraceRouteResult.withId(traceRouteResult, jobResultEntity.id)
                    }
                    // THROUGHPUT_DOWNLOAD reads its own class, ThroughputDownloadResult, separate
                    // from the upload and server response branches.
                    THROUGHPUT_DOWNLOAD                                                                                                                                                                             -> {

                        val throughputDownloadResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as ThroughputDownloadResult?
                                ?: return null
                        jobResult = ThroughputDownloadResult.withId(throughputDownloadResult, jobResultEntity.id)

                    }
                    // THROUGHPUT_UPLOAD is read as a ThroughputRecord. Its JSON must rebuild into
                    // that class, or the cast throws and the catch below returns null.
                    THROUGHPUT_UPLOAD                                                                                                                                                                               -> {

                        val throughputRecord =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as ThroughputRecord? ?: return null
                        jobResult = ThroughputRecord.withId(throughputRecord, jobResultEntity.id)

                    }
                    // THROUGHPUT_SERVER_RESPONSE uses ThroughputResultRecord from the results
                    // package, a different class from the ThroughputRecord above; swapping the two
                    // makes the cast fail.
                    THROUGHPUT_SERVER_RESPONSE                                                                                                                                                                      -> {

                        val throughputResultRecord =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as ThroughputResultRecord?
                                ?: return null
                        jobResult = ThroughputResultRecord.withId(throughputResultRecord, jobResultEntity.id)

                    }
                    THROUGHPUT_ICMP                                                                                                                                                                                 -> {

                        val throughputIcmpResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as ThroughputIcmpResult? ?: return null
                        jobResult = ThroughputIcmpResult.withId(throughputIcmpResult, jobResultEntity.id)

                    }
                    // SCHEDULER_INFO and the branches after it work the same way; each cast class
                    // must be the one the injected mapper produces for that job's JSON.
                    SCHEDULER_INFO                                                                                                                                                                                  -> {
                        val schedulerInfoResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as SchedulerInfoResult? ?: return null
                        jobResult = SchedulerInfoResult.withId(schedulerInfoResult, jobResultEntity.id)
                    }
                    FLUSH_CONNECTION_INFO                                                                                                                                                                           -> {
                        val flushConnectionInfoResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as FlushConnectionInfoResult?
                                ?: return null
                        jobResult = FlushConnectionInfoResult.withId(flushConnectionInfoResult, jobResultEntity.id)
                    }
                    WIFI_SCAN                                                                                                                                                                                       -> {
                        val wifiScanResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as WifiScanResult?
                            ?: return null
                        jobResult = WifiScanResult.withId(wifiScanResult, jobResultEntity.id)
                    }
                    CONNECTIVITY_ASSISTANT                                                                                                                                                                          -> {
                        val assistantResult = jobResultMapper.toEntity(jobResultEntity.resultJson) as ConnectivityJobResult?
                            ?: return null
                        jobResult = ConnectivityJobResult.withId(assistantResult, jobResultEntity.id)
                    }
                    WIFI_INFORMATION_ELEMENTS                                                                                                                                                                       -> {
                        val wifiInformationElementsResult =
                            jobResultMapper.toEntity(jobResultEntity.resultJson) as WifiInformationElementsResult?
                                ?: return null
                        jobResult = WifiInformationElementsResult.withId(wifiInformationElementsResult,
                                                                         jobResultEntity.id)
                    }
                }
            } catch (e: Exception) {
                // Any exception from rebuilding, casting or withId is swallowed and reported as
                // null, the same as a missing result. For example, JSON that rebuilds into an
                // UploadSpeedResult in a DOWNLOAD_SPEED row fails the cast and lands here.
                return null
            }
        }
        // Null for a null entity or for an unknown or result-less job type; otherwise the result
        // from the matching branch.
        return jobResult
    }
}
