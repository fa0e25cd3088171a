/*
 * Records one UDP latency run: packet counts, latency and jitter statistics, test settings and
 * timing strings. The common JobResult fields are not stored twice but read from record fields:
 * jobType from jobId, dataEndpoint from taskType, timeOfResult from timestamp.
 */
package results

import app.job.base.JobResult

/**
 * The server-response (UDP latency) test's result.
 */
data class ThroughputResultRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    val timestamp: Long,
    val taskType: String,
    val jobId: String,
    val minLatency: Double,
    val maxLatency: Double,
    val avgLatency: Double,
    val minJitter: Double,
    val maxJitter: Double,
    val avgJitter: Double,
    val packetsSent: Int,
    val packetsDiscarded: Int,
    val packetsDiscardPercentage: Double,
    val packetsLost: Int,
    val packetsLostPercentage: Double,
    val testServer: String?,
    val configNumberOfPackets: Int,
    val configPacketSize: Int,
    val configPacketDelay: Int,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val receivedPackets: String?,
    val events: String?,
) : JobResult() {
    // The record names of the common fields.
    override val jobType get() = jobId
    /**
     * These are getters, not stored fields, so a copy keeps them matched to taskType and
     * timestamp.
     */
    override val dataEndpoint get() = taskType
    override val timeOfResult get() = timestamp

    /**
     * The invoke below maps by position only: its sixth argument, testName, becomes jobId,
     * serverPath through RCPort fill the six latency and jitter fields, and uplinkSpeed becomes
     * packetsSent.
     */
    companion object {
        /**
         * Only id changes; every other field, derived ones included, carries over.
         */
        fun withId(result: ThroughputResultRecord, id: Long) = result.copy(id = id)

        // The server-response test names the fields by what its probe measured: the result id, task
        // id, task name, time and data endpoint, then the probe's statistics in the record's order.
        operator fun invoke(
            jobGroupId: Long, measurementAgent: Long, executionId: String, dateTime: Long, nonMeasurementPeriod: String,
            testName: String, serverPath: Double, egressPath: Double, direction: Double, host: Double, ip: Double,
            RCPort: Double, uplinkSpeed: Int, downlinkSpeed: Int, transferredBytes: Double, receivedBytes: Int,
            lostBytes: Double, testState: String?, packetSize: Int, duration: Int, bandwidthBps: Int, err: Int,
            dnsDelay: Int, uplinkOwDelay: String?, downlinkOwDelay: String?, msgType: String?, events: String?,
        ) = ThroughputResultRecord(
            jobGroupId, measurementAgent, executionId, dateTime, nonMeasurementPeriod, testName, serverPath, egressPath,
            direction, host, ip, RCPort, uplinkSpeed, downlinkSpeed, transferredBytes, receivedBytes, lostBytes, testState,
            packetSize, duration, bandwidthBps, err, dnsDelay, uplinkOwDelay, downlinkOwDelay, msgType, events,
        )
    }
}
