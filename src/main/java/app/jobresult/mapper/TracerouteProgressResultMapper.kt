/*
 * Maps traceroute results: the common keys plus the serializer's keys on write, and four optional
 * strings on read.
 */
package app.jobresult.mapper

import connectivity.job.ConnectivityJobSerializer
import measurement.TraceRouteResult
import org.json.JSONObject
import util.getOptionalString

class TracerouteProgressResultMapper : BaseResultMapper<TraceRouteResult>() {

    /**
     * The traceroute's own keys are those ConnectivityJobSerializer writes for it; its TIME is the
     * result's time, the same value the common fields hold.
     */
    override fun toJson(input: TraceRouteResult): JSONObject = super.toJson(input).apply {
        (ConnectivityJobSerializer(1).serialize(input) as Map<*, *>).forEach { (key, value) ->
            put(key as String, value)
        }
    }

    override fun fromJson(input: JSONObject) = parseCommon(input).run {
        TraceRouteResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult,
            traceRoute = getOptionalString("TRACEROUTE", input),
            trEvents = getOptionalString("TR_EVENTS", input),
            trEndpoint = getOptionalString("TR_ENDPOINT", input),
            trIpAddress = getOptionalString("TR_IP_ADDRESS", input),
        )
    }
}
