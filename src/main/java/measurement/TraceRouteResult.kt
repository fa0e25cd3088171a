/*
 * Holds one traceroute job's output in the common JobResult shape, with the route, events,
 * endpoint and address kept as nullable strings.
 */
package measurement

import app.job.base.JobResult

/**
 * A traceroute's result: the route and its events as strings, the endpoint and its address.
 */
data class TraceRouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val traceRoute: String?,
    val trEvents: String?,
    val trEndpoint: String?,
    val trIpAddress: String?,
) : JobResult() {
    // The time the traceroute was taken, written under TIME.
    val time get() = timeOfResult

    companion object {
        /**
         * copy keeps every other field, so only id differs from the given result.
         */
        fun withId(result: TraceRouteResult, id: Long) = result.copy(id = id)
    }
}
