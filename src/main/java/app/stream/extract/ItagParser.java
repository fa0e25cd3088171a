/*
 * Sends an HTTP HEAD request to a stream URL and returns the status code. Every failure becomes
 * -1, so callers only compare numbers. The class holds no state and cannot be instantiated.
 */
package app.stream.extract;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the stream URL an itag entry holds.
 */
final class ItagParser {

    private ItagParser() {
    }

    /**
     * The HTTP status a HEAD request to the entry's URL gets, or -1 for no entry, a malformed URL
     * or no answer.
     */
    static int parse(String entry) {
        if (entry == null || entry.isEmpty()) {
            return -1;
        }
        HttpURLConnection connection = null;
        try {
            // A URL with a scheme other than HTTP opens a different connection type, so the cast
            // fails and the catch returns -1.
            connection = (HttpURLConnection) new URL(entry).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode();
        } catch (IOException | ClassCastException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
