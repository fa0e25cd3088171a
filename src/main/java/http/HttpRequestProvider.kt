/*
 * Opens one HttpURLConnection per request and keeps the latest in a field, so reset can disconnect
 * it. It hands each opened connection to the ResponseHandler for the status and body. GET and POST
 * share one path, and any IOException gives null. The single field means requests are not meant to
 * overlap.
 */
package http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends the extractors' HTTP requests, one at a time, reading each reply with responseHandler.
 */
open class HttpRequestProvider(private val responseHandler: ResponseHandler) {

    private var connection: HttpURLConnection? = null

    /**
     * Closes the connection of the last request, so the next one starts afresh.
     */
    fun reset() {
        connection?.disconnect()
        connection = null
    }

    /**
     * The reply's body, or null when the request fails or the server answers with an error.
     */
    fun get(url: String): String? = request(url, "GET", emptyMap(), null)

    fun post(headers: Map<String, String>, url: String, body: String): String? = request(url, "POST", headers, body)

    private fun request(url: String, method: String, headers: Map<String, String>, body: String?): String? {
        return try {
            val opened = URL(url).openConnection() as HttpURLConnection
            // Stored right after opening, so reset also disconnects a request that failed later
            // on.
            connection = opened
            opened.requestMethod = method
            // Ten seconds to connect, and ten seconds for each read wait rather than for the whole
            // request.
            opened.connectTimeout = TIMEOUT_MS
            opened.readTimeout = TIMEOUT_MS
            // Headers come only from the caller; with no Content-Type among them, none is set
            // here.
            headers.forEach { (name, value) -> opened.setRequestProperty(name, value) }
            if (body != null) {
                opened.doOutput = true
                // The body is written as UTF-8 bytes, and closing the stream finishes the upload
                // before the response is read.
                opened.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading the response code here sends a GET; the handler decides what the caller
            // receives.
            responseHandler.read(opened)
        } catch (e: IOException) {
            // Also covers a malformed URL, since MalformedURLException is an IOException.
            null
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000
    }
}
