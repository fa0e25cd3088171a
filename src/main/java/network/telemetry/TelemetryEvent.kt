package network.telemetry

/**
 * A timed event message: its scheme, optional value, duration, id and raw message data.
 */
class TelemetryEvent(
    val schemeIdUri: String,
    val value: String?,
    val durationMs: Long,
    val id: Long,
    val messageData: ByteArray,
)
