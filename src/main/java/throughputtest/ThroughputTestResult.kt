package throughputtest

import udpprobe.ProbeStatus

/**
 * One server-response run's outcome, under the names of ServerResponseHelper: minimum, maximum
 * and average latency (serverPath, egressPath, direction) and jitter (host, ip, RCPort) in ms;
 * packets sent, discarded, discarded in percent, lost and lost in percent (uplinkSpeed to
 * lostBytes); "host, ip" of the server (testState); the configured packet count, size and
 * interval (packetSize, duration, bandwidthBps); a ProbeStatus value (err); the DNS lookup time in
 * ms; the replies' send times, receive times and sequence numbers (uplinkOwDelay, downlinkOwDelay,
 * msgType). An empty result says ERROR.
 */
data class ThroughputTestResult(
    val serverPath: Double = 0.0,
    val egressPath: Double = 0.0,
    val direction: Double = 0.0,
    val host: Double = 0.0,
    val ip: Double = 0.0,
    val RCPort: Double = 0.0,
    val uplinkSpeed: Int = 0,
    val downlinkSpeed: Int = 0,
    val transferredBytes: Double = 0.0,
    val receivedBytes: Int = 0,
    val lostBytes: Double = 0.0,
    val testState: String? = null,
    val packetSize: Int = 0,
    val duration: Int = 0,
    val bandwidthBps: Int = 0,
    val err: Int = ProbeStatus.ERROR.value,
    val dnsDelay: Int = 0,
    val uplinkOwDelay: String? = null,
    val downlinkOwDelay: String? = null,
    val msgType: String? = null
)
