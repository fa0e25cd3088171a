/*
 * Holds one finding and writes it as a JSON object with snake_case keys. The intent URI goes
 * through putOptional because it may be null.
 */
package assistant

import org.json.JSONObject
import util.putOptional

/**
 * One connectivity-assistant finding: its priority, result code and the intent to open, if any.
 */
data class ConnectivityAssistantResult(
    val priority: Int,
    val resultCode: Int,
    val androidIntentUri: String?,
) {
    // The keys ConnectivityJobResultMapper.parseJobResult reads.
    fun toJson(): JSONObject = JSONObject().apply {
        put("priority", priority)
        put("result_code", resultCode)
        putOptional("android_intent_uri", androidIntentUri)
    }
}
