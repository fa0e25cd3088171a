package app.result

/**
 * The upload test's stored result. Speed samples are in kbit/s, time samples and times in ms.
 */
data class ThroughputRecord(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val timeOfResult: Long,
    val dataEndpoint: String,
    val jobType: String,
    val throughput: Double,
    val transferTime: Long,
    val serverAddress: String?,
    val serverDate: Long,
    val byteCount: Long,
    val status: Int,
    val dnsLookupTime: Int,
    val connectionTime: Int,
    val requestIds: String?,
    val cdnPop: String?,
    val speedSamples: String?,
    val timeSamples: String?,
    val events: String
)
