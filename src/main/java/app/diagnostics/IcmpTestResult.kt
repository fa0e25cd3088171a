/*
 * Holds the settings and measured outcome of one ping and traceroute run. Every field has a
 * default, so callers set only what they have; all default to null except testStatus, which
 * defaults to 2.
 */
package app.diagnostics

/**
 * Only latencyMax and latencyMin are var and can change after construction; other values need
 * copy().
 */
data class IcmpTestResult(
    val testCount: Int? = null,
    val testSize: Int? = null,
    val testInterval: Int? = null,
    val testArguments: String? = null,
    val testStatus: Int = 2,
    val testServer: String? = null,
    var latencyMax: Double? = null,
    var latencyMin: Double? = null,
    val latencyAverage: Double? = null,
    val packetSent: Int? = null,
    val packetLost: Int? = null,
    val packetLostPercentage: Double? = null,
    val bytesSent: Int? = null,
    val tracerouteStatus: Int? = null,
    val tracerouteNodeInfo: String? = null,
    val tracerouteTtl: Int? = null,
    val tracerouteConfigPacketDelay: Int? = null,
    val tracerouteConfigPacketCount: Int? = null,
    val tracerouteConfigMaxHopCount: Int? = null,
    val tracerouteConfigMaxNodeTimeout: Int? = null,
    val tracerouteConfigIpMaskCount: Int? = null
)
