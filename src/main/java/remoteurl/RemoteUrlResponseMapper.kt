/*
 * Parses the resolution server's JSON, a url with an optional audio_url. Example:
 * {"url":"v","audio_url":"a"} gives PairResult("v","a"), and {"url":"v"} gives a plain
 * ExtractionResult.
 */
package remoteurl

import media.ExtractionResult
import media.PairResult
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's answer to a remote resolution: {"url": ..., "audio_url": ...}.
 */
class RemoteUrlResponseMapper {

    /**
     * An audio URL makes a pair; an empty or malformed answer gives null.
     */
    fun map(response: String?): ExtractionResult? {
        if (response.isNullOrEmpty()) {
            return null
        }
        return try {
            val json = JSONObject(response)
            // A missing url throws JSONException, which yields null.
            val url = json.getString("url")
            val audioUrl = json.optString("audio_url")
            if (audioUrl.isEmpty()) ExtractionResult(url) else PairResult(url, audioUrl)
        } catch (e: JSONException) {
            null
        }
    }
}
