/*
 * Builds payloads for two result kinds, picked by the constructor's variant. Variant 0 turns a
 * ConnectivityJobResult into a JSONObject with lowercase keys, and any other value turns a
 * TraceRouteResult into a plain HashMap. Neither branch adds common job fields.
 */
package connectivity.job

import app.jobresult.mapper.JsonSerializer
import measurement.TraceRouteResult
import org.json.JSONArray
import org.json.JSONObject
import util.putValue

// Variants:
// 0: serialize(ConnectivityJobResult) — connectivity_assistant_results, connectivity_assistant_entity_id
// any other: serialize(TraceRouteResult) — TIME, TRACEROUTE, TR_EVENTS, TR_ENDPOINT, TR_IP_ADDRESS
class ConnectivityJobSerializer(private val variant: Int) : JsonSerializer<Any?, Any?> {
    /**
     * The cast throws if o is null or is the other type for this variant.
     */
    override fun serialize(o: Any?): Any? = when (variant) {
        0 -> serializeJobResult(o as ConnectivityJobResult)
        else -> serializeTraceRoute(o as TraceRouteResult)
    }

    private fun serializeJobResult(result: ConnectivityJobResult): JSONObject {

        // Each result's toJson() text is reparsed into a new JSONObject before it goes into the
        // array.
        val connectivityAssistantResults =
            JSONArray().also { crArray ->
                result.connectivityAssistantResults.forEach {
                    crArray.put(
                        JSONObject(it.toJson().toString())
                    )
                }
            }
        return JSONObject().apply {
            put("connectivity_assistant_results", connectivityAssistantResults)
            put("connectivity_assistant_entity_id", result.entityId)
        }
    }

    /**
     * TIME is put directly. traceRoute and trEvents are stringified only when non-null, so a null
     * value reaches putValue as null.
     */
    private fun serializeTraceRoute(result: TraceRouteResult): Map<String, Any?> {
        val resultJsonObject = HashMap<String, Any?>()

        resultJsonObject.apply {
            put("TIME", result.time)
            putValue(
                "TRACEROUTE", result.traceRoute?.toString()
            )
            putValue(
                "TR_EVENTS",
                result.trEvents?.toString()
            )
            putValue(
                "TR_ENDPOINT",
                result.trEndpoint
            )
            putValue(
                "TR_IP_ADDRESS",
                result.trIpAddress
            )
        }

        return resultJsonObject
    }
}
