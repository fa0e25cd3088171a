package app.data.store

/**
 * Represents a WiFi connection state change event.
 * Used for tracking WiFi connection progress through different states.
 *
 * @param time Timestamp of the state change
 * @param state High-level state ("CONNECTED", "DISCONNECTED")
 * @param detailedState Detailed state ("AUTHENTICATING", "OBTAINING_IPADDR", "CONNECTED", etc.)
 */
data class DetailedWifiState(
    val time: Long,
    val state: String,
    val detailedState: String,
)
