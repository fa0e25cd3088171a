/*
 * Filled in two steps after a run. UdpResponseProbe.calculateStatistics sets the latency, jitter
 * and packet figures and latencyCount, and processResults lists the raw replies. isSuccessful
 * needs both steps.
 */
package udpprobe

import app.util.StringUtils

/**
 * Gathers one server-response run's outcome: the configured packet count (testUuid), packet size
 * in bytes (executionId) and interval in ms (executeServerUDPRESP), the server's host and a
 * ProbeStatus value (errCode to start with). Latencies and jitters are in ms, times in µs since
 * the run started.
 */
class ServerResponseHelper(
    testUuid: Int,
    executionId: Int,
    executeServerUDPRESP: Int,
    val endpoint: String,
    errCode: Int
) {
    /**
     * Starts as the errCode given and stays that way until its owner sets it.
     */
    var status = errCode
    var dnsLookupTime = 0
    var resolvedAddress: String? = null

    /** The configured packet count, packet size and interval. */
    val packetSize = testUuid
    val duration = executionId
    val bandwidthBps = executeServerUDPRESP

    /** Minimum, maximum and average latency. */
    var serverPath = 0.0
    var egressPath = 0.0
    var direction = 0.0

    /** Minimum, maximum and average jitter. */
    var host = 0.0
    var ip = 0.0
    var rcPort = 0.0

    /** Packets sent, discarded, discarded in percent, lost, lost in percent. */
    var uplinkSpeed = 0
    var downlinkSpeed = 0
    var transferredBytes = 0.0
    var receivedBytes = 0
    var lostBytes = 0.0

    /** Send times, receive times and sequence numbers of the replies, in arrival order. */
    var uplinkOwDelay: String? = null
    var downlinkOwDelay: String? = null
    var msgType: String? = null

    /** Replies that gave a latency. */
    var latencyCount = 0

    /** True once the replies are listed and at least one of them gave a latency. */
    val isSuccessful: Boolean
        get() = msgType != null && latencyCount > 0

    /** Lists the replies' send times, receive times and sequence numbers as "[a,b,...]". */
    fun processResults(receiveStatus: LongArray, inSeqControl: LongArray, inTsControl: IntArray?) {
        // With no times, nothing is listed and msgType stays null, so isSuccessful stays false.
        if (inTsControl == null) return
        // A negative receiveStatus, as left by a receive or send error, lists nothing, and a count
        // above the array size is cut down to it.
        val count = receiveStatus[0].coerceIn(0L, inSeqControl.size.toLong()).toInt()
        // Even slots of inTsControl hold send times and odd slots receive times. With count 2 and
        // [2000, 27500, 102000, 126800], uplinkOwDelay lists 2000 and 102000, and downlinkOwDelay
        // lists 27500 and 126800.
        uplinkOwDelay = StringUtils.formatList((0 until count).map { inTsControl[it * 2] })
        downlinkOwDelay = StringUtils.formatList((0 until count).map { inTsControl[it * 2 + 1] })
        msgType = StringUtils.formatList(inSeqControl.take(count))
    }
}
