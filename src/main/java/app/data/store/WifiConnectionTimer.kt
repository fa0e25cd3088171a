package app.data.store

/**
 * Tracks WiFi connection timing information and states.
 * Access to the state history is synchronized.
 */
class WifiConnectionTimer {
    
    /**
     * Duration from obtaining an IP address to being connected.
     */
    var ipAddrDuration: Long? = null

    /**
     * Duration of authentication phase in WiFi connection.
     */
    var authDuration: Long? = null
    
    /**
     * Stores the history of WiFi state transitions for the current connection.
     * Used for tracking connection progress through different states.
     */
    private val stateChanges = arrayListOf<DetailedWifiState>()
    private val stateLock = Any()

    /**
     * Updates ipAddrDuration
     */
    private fun updateIpAddrDuration() {
        if (ipAddrDuration == null) {
            val obtainingIpAddrTime = findStateTimestamp("OBTAINING_IPADDR")
            if (obtainingIpAddrTime != null) {
                // Reached while onStateChanged already holds stateLock, which is fine because the
                // lock is reentrant.
                val connectedStateTime = synchronized(stateLock) {
                    stateChanges.find {
                        it.state == "CONNECTED"
                    }
                }?.time ?: findStateTimestamp("CONNECTED")

                if (connectedStateTime != null) {
                    ipAddrDuration = connectedStateTime - obtainingIpAddrTime
                    log.d("CONNECTED IP ADDR duration: $ipAddrDuration")
                }
            }
        }
    }

    /**
     * Finds the timestamp when a specific detailed state occurred.
     * @param detailedState The detailed state to search for
     * @return Timestamp in milliseconds or null if not found
     */
    private fun findStateTimestamp(detailedState: String): Long? {
        synchronized(stateLock) {
            return stateChanges.find {
                it.detailedState == detailedState
            }?.time
        }
    }

    /**
     * Called when a detailed WiFi state change occurs.
     * Updates connection timing metrics and tracks state transitions.
     *
     * @param timestamp Timestamp of the state change
     * @param detailedState New detailed state
     * @param state New high-level state
     */
    fun onStateChanged(timestamp: Long, detailedState: String, state: String) {
        synchronized(stateLock) {
            // The event is recorded before the checks below, so it is itself visible to them.
            stateChanges.add(DetailedWifiState(timestamp, state, detailedState))

            if (detailedState == "CONNECTED" && state == "CONNECTED") {
                // Update IP addr duration
                updateIpAddrDuration()
            }
            
            // First OBTAINING_IPADDR minus first AUTHENTICATING. If no AUTHENTICATING has been
            // seen yet, this stays null and is retried on the next OBTAINING_IPADDR.
            if (detailedState == "OBTAINING_IPADDR" && authDuration == null) {
                // Calculate authentication duration
                val obtainingIpAddrTime = findStateTimestamp("OBTAINING_IPADDR")
                if (obtainingIpAddrTime != null) {
                    val authenticatingTime = findStateTimestamp("AUTHENTICATING")
                    if (authenticatingTime != null) {
                        authDuration = obtainingIpAddrTime - authenticatingTime
                        log.d("AUTH duration: $authDuration")
                    }
                }
            }
            // Only a full disconnect resets history and durations, so the next connection is timed
            // from scratch.
            if (detailedState == "DISCONNECTED" && state == "DISCONNECTED") {
                stateChanges.clear()
                authDuration = null
                ipAddrDuration = null
            }
        }
    }

}
