/*
 * ServerResponseHelper.status and ThroughputTestResult.err hold these codes as plain Int values.
 */
package udpprobe

/**
 * How a server-response (UDP) test ended, stored in its result as value.
 */
enum class ProbeStatus(val value: Int) {
    COMPLETED(0),
    ERROR(1),
    TIMEOUT(2),
    CONNECTION_CHANGED(3),
    DNS_ERROR(4),
    SOCKET_OPEN_FAILURE(5),
    SEND_PACKET_ERROR(6)
}
