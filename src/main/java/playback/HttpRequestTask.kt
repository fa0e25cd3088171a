/*
 * Runs off the main thread: resolves the URL's host to an address, sends a HEAD request, and
 * reports the host, the address and the status code to the player callbacks.
 */
package playback

import android.os.AsyncTask
import videoplayer.PlayerCallbacks
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/**
 * Asks for the video's URL once, beside the player, to learn the host and the address it resolves
 * to; the answer goes to the callbacks from the background thread.
 */
@Suppress("DEPRECATION")
class HttpRequestTask(private val callbacks: PlayerCallbacks) : AsyncTask<String, Void, Void>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg urls: String): Void? {
        try {
            val url = URL(urls[0])
            // The address comes from a separate DNS lookup made before the connection opens.
            val ip = InetAddress.getByName(url.host).hostAddress
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            try {
                // Reading responseCode sends the request; disconnect runs even if the callback
                // throws.
                callbacks.onVideoInfo(url.host, ip, connection.responseCode)
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // No answer: the video-info timeout reports it.
        }
        return null
    }
}
