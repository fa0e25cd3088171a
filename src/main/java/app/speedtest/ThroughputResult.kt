package app.speedtest

import app.upload.ProbeStatus

/**
 * One upload's outcome: throughput in kbit/s, transfer time in ms, "host, ip", the server's Date
 * header, bytes uploaded, a ProbeStatus value, DNS and connection times in ms, request ids, CDN
 * pop, and the speed (kbit/s) and time (ms) samples. An empty result says ERROR.
 */
data class ThroughputResult(
    val throughput: Double = 0.0,
    val transferTime: Long = 0L,
    val serverAddress: String? = null,
    val serverDate: Long = 0L,
    val byteCount: Long = 0L,
    val status: Int = ProbeStatus.ERROR.value,
    val dnsLookupTime: Int = 0,
    val connectionTime: Int = 0,
    val requestIds: String? = null,
    val cdnPop: String? = null,
    val speedSamples: List<Double>? = null,
    val timeSamples: List<Long>? = null
)
