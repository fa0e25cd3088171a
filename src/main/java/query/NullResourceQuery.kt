/*
 * Turns a player response JSON string into a map from itag to stream URL, walking streamingData's
 * formats and adaptiveFormats and then adding the two manifest URLs under fixed itags.
 */
package query

import app.stream.extract.VideoFormat
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a player response JSON into its stream URLs keyed by itag.
 */
open class NullResourceQuery {

    /**
     * The DASH and HLS manifest URLs go under the ADAPTIVE and LIVE keys. Null, empty or
     * malformed JSON gives an empty map.
     */
    open fun parseQuery(client: String?): HashMap<Int, String> {
        val entries = HashMap<Int, String>()
        if (client.isNullOrEmpty()) {
            return entries
        }
        try {
            val streamingData = JSONObject(client).optJSONObject("streamingData") ?: return entries
            // formats is read before adaptiveFormats, so a repeated itag keeps the adaptive URL.
            for (key in arrayOf("formats", "adaptiveFormats")) {
                val formats = streamingData.optJSONArray(key) ?: continue
                for (i in 0 until formats.length()) {
                    val format = formats.getJSONObject(i)
                    // Ciphered formats carry no plain url and are skipped.
                    if (format.has("url")) {
                        // A format with a url but no itag throws, and the whole map is then
                        // cleared.
                        entries[format.getInt("itag")] = format.getString("url")
                    }
                }
            }
            // optString gives "" for a missing key, which takeIf drops.
            streamingData.optString("dashManifestUrl").takeIf { it.isNotEmpty() }
                ?.let { entries[VideoFormat.ADAPTIVE.itag] = it }
            streamingData.optString("hlsManifestUrl").takeIf { it.isNotEmpty() }
                ?.let { entries[VideoFormat.LIVE.itag] = it }
        } catch (e: JSONException) {
            // Clearing drops the entries added before the error, so a bad response never yields a
            // partial map.
            entries.clear()
        }
        return entries
    }
}
