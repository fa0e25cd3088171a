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
    override val dataEndpoint get() = taskType
    override val timeOfResult get() = timestamp

    companion object {
        fun withId(result: ThroughputResultRecord, id: Long) = result.copy(id = id)
    }
}
