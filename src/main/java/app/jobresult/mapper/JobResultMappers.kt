/*
 * Builds and holds one ready-made result mapper per job result kind, so callers take a shared
 * mapper from a single instance instead of constructing their own. Every mapper is created eagerly
 * when JobResultMappers is constructed, and some are composed from other mappers passed to their
 * constructors.
 */
package app.jobresult.mapper

import connectivity.job.ConnectivityJobResultMapper
import common.YouTubeDataSource
import app.job.base.JobResult
import app.jobresult.common.GenericJobResultMapper
import app.jobresult.result.ThroughputUploadResult

class JobResultMappers {

    val coreResultMapper = CoreResultMapper(CoreResultConfig())
    val dailyResultMapper = DailyResultMapper()
    val udpProgressResultMapper = UdpProgressResultMapper()
    val latencyResultMapper = LatencyResultMapper(dateConverter = YouTubeDataSource())
    val downloadResultMapper = DownloadResultMapper()
    val uploadResultMapper = UploadResultMapper()
    val videoResultMapper = VideoResultMapper()
    val publicIpResultMapper = PublicIpResultMapper()
    val reflectionResultMapper = ReflectionResultMapper()
    val tracerouteProgressResultMapper = TracerouteProgressResultMapper()
    val throughputDownloadJobResultMapper = ThroughputDownloadResultMapper()
    val schedulerInfoResultMapper = SchedulerInfoResultMapper()
    /**
     * Throughput upload results have no dedicated mapper class here; the generic mapper is
     * parameterized with ThroughputUploadResult instead.
     */
    val throughputUploadJobResultMapper = GenericJobResultMapper<ThroughputUploadResult>()
    val throughputServerResponseJobResultMapper = ThroughputServerResponseResultMapper()
    val flushConnectionInfoJobResultMapper =
        FlushConnectionInfoResultMapper(GenericJobResultMapper<JobResult>())

    val icmpJobResultMapper = IcmpJobResultMapper()

    /**
     * This mapper gets its own ConnectivityJobResultMapper instance, separate from
     * connectivityAssistantJobResultMapper below, and the two are constructed with different
     * arguments.
     */
    val wifiScanResultMapper =
        WifiScanResultMapper(ConnectivityJobResultMapper(1))

    val connectivityAssistantJobResultMapper =
        ConnectivityJobResultMapper(0)

    val wifiInformationElementsJobResultMapper = WifiInformationElementsResultMapper()
}
