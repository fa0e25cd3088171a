/*
 * Turns an answered HttpURLConnection into text: the status is checked first, then the whole body
 * is read into memory and decoded.
 */
package http

import java.net.HttpURLConnection

/**
 * Reads the body of an answered request as UTF-8 text.
 */
open class ResponseHandler {

    /**
     * An error status gives null: its body is the server's complaint, not the content asked for.
     */
    open fun read(connection: HttpURLConnection): String? {
        if (connection.responseCode >= 400) {
            return null
        }
        // use closes the stream after reading, even when the read fails.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
