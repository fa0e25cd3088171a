package app.data.store

import android.net.wifi.WifiManager

/**
 * Holds WiFi signal rate samples and their timing.
 *
 * @param wifiManager The WifiManager instance for querying WiFi info
 */
class WifiSignalTracker(private val wifiManager: WifiManager) {
    /**
     * Last receive rate.
     */
    var rxRate: Double = 0.0

    /**
     * Last transmit rate.
     */
    var txRate: Double = 0.0

    /**
     * Timestamp of the last WiFi info sample.
     */
    var lastSampleTime: Long = 0L

    /**
     * Timestamp of the last WiFi config refresh, -1 if none yet.
     */
    var lastRefreshTime: Long = -1L
}
