package config

/**
 * The server-response (UDP latency) test's settings: the servers to pick the nearest from, the
 * host used without one, how many packets of what size (bytes) go how far apart (ms), and the
 * run's time limit in ms. The default is no test: no servers, no host, no packets.
 */
data class ServerResponseTestConfig(
    val endpoints: List<ServerEndpoint>? = null,
    val defaultHost: String = "",
    val packetCount: Int = 0,
    val packetSize: Int = 0,
    val packetInterval: Int = 0,
    val testDuration: Long = 0L
)

/** A server of the server-response test and where it is; -32768.0 marks a missing coordinate. */
data class ServerEndpoint(val host: String, val latitude: Double, val longitude: Double)
