/*
 * Callers must check openConnection for null before using the connection.
 */
package q8

import java.net.HttpURLConnection

/**
 * An endpoint the SDK probes: its id, its URL and a connection to it (null when none can be made).
 */
interface NetworkProbeSource {
    val id: String
    val url: String
    fun openConnection(): HttpURLConnection?
}
