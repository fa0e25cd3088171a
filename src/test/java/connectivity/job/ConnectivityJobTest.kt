/*
 * Checks how connectivity job results and Wi-Fi diagnostics reports are written to and read from
 * JSON, starting from shared sample objects picked by type. ConnectivityJobResultMapper and
 * ConnectivityJobSerializer each take an index that chooses the result type they handle. Index 0
 * handles ConnectivityJobResult. Index 1 handles the report in the mapper and the traceroute in
 * the serializer. Handing in the wrong type fails with a cast error.
 */
package connectivity.job

import app.jobresult.mapper.JobResultMappers
import app.mapping.samples
import assistant.ConnectivityAssistantResult
import measurement.DiagnosticsReport
import measurement.TraceRouteResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test

class ConnectivityJobTest {

    private val assistant = samples.first { it is ConnectivityJobResult } as ConnectivityJobResult
    private val report = samples.first { it is DiagnosticsReport } as DiagnosticsReport

    @Test
    fun assistantResultsDropAnElementWithoutResultCodeAndDefaultPriority() {
        val mapper = ConnectivityJobResultMapper(0)
        val json = mapper.serialize(assistant) as JSONObject
        // Of the two extra elements, the one with only a priority is dropped on parsing. The one
        // with only result code 9 is kept with priority 100, so ConnectivityAssistantResult(100,
        // 9, null) ends the parsed list.
        json.getJSONArray(ConnectivityJobResultMapper.KEY)
            .put(JSONObject().put("priority", 5))
            .put(JSONObject().put("result_code", 9))
        val parsed = mapper.fromJson(json as Any?) as ConnectivityJobResult
        assertEquals(assistant.connectivityAssistantResults + ConnectivityAssistantResult(100, 9, null),
            parsed.connectivityAssistantResults)
        assertEquals(assistant, mapper.parseJobResult(mapper.toJson(assistant)))
        // parseJobResult requires the upper-case entity id key, and removing it makes parsing
        // throw.
        assertThrows(JSONException::class.java) { mapper.parseJobResult(json.apply { remove("CONNECTIVITY_ASSISTANT_ENTITY_ID") }) }
    }

    @Test
    fun wifiReportMapsThroughTheScanMapper() {
        val own = ConnectivityJobResultMapper(1).toJson(report)
        // The report mapper writes no common fields and the scan mapper adds them.
        assertFalse(own.has("TIME"))
        assertEquals("{\"latitude\":1.5,\"longitude\":2.5}", own.getString("wifi_scan_location"))
        // The report mapper writes no common fields, so it can't read its own output back and
        // fromJson throws.
        assertThrows(JSONException::class.java) { ConnectivityJobResultMapper(1).fromJson(own as Any?) }
        val scan = JobResultMappers().wifiScanResultMapper
        val json = scan.toJson(report)
        assertEquals(report, scan.fromJson(json))
        // wifi_scan_location and CONNECTION_START_TIME are optional and come back as null, while
        // wifi_rssi is required.
        json.remove("wifi_scan_location")
        json.remove("CONNECTION_START_TIME")
        assertEquals(report.copy(wifiScanLocation = null, connectionStartTime = null), scan.fromJson(json))
        assertThrows(JSONException::class.java) { scan.fromJson(json.apply { remove("wifi_rssi") }) }
    }

    @Test
    fun serializerWritesAssistantResultsAndTraceroute() {
        val assistantJson = ConnectivityJobSerializer(0).serialize(assistant) as JSONObject
        assertEquals("e1", assistantJson.getString("connectivity_assistant_entity_id"))
        val results = assistantJson.get("connectivity_assistant_results") as JSONArray
        assertEquals(2, results.getJSONObject(0).getInt("result_code"))
        // An assistant result with no intent URI omits that key rather than writing null.
        assertFalse(results.getJSONObject(1).has("android_intent_uri"))

        val trace = samples.first { it is TraceRouteResult } as TraceRouteResult
        val map = ConnectivityJobSerializer(1).serialize(trace) as Map<*, *>
        assertEquals(mapOf("TIME" to 1234L, "TRACEROUTE" to "[hop]", "TR_ENDPOINT" to "host",
            "TR_IP_ADDRESS" to "127.0.0.1"), map)
        assertThrows(ClassCastException::class.java) { ConnectivityJobSerializer(1).serialize(assistant) }
    }
}
