/*
 * Declares one data class for each job type whose result holds only the six common JobResult
 * fields, each with a companion withId that copies a result under a new id. It also declares the
 * video result, which carries its measurement as well. These are data classes, so equality covers
 * every field, and two results that differ only in id are not equal.
 */
package app.testresult

import app.job.base.JobResult
import org.json.JSONObject

// The results of the jobs whose results hold only the fields every result has.

// A Wi-Fi scan's result is its diagnostics report.
typealias WifiScanResult = measurement.DiagnosticsReport

/**
 * The fields here run id, taskId, taskName, jobType, dataEndpoint, timeOfResult, which is not
 * ThroughputRecord's order, so positional construction must follow this one.
 */
data class CoreResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        /**
         * Returns a new result and leaves the argument as it was; every field but id carries over,
         * so the copy keeps its task and time.
         */
        fun withId(result: CoreResult, id: Long) = result.copy(id = id)
    }
}

/**
 * It has the same fields as CoreResult, but data-class equality also checks the type, so the two
 * are never equal.
 */
data class DailyResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: DailyResult, id: Long) = result.copy(id = id)
    }
}

data class DownloadSpeedResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: DownloadSpeedResult, id: Long) = result.copy(id = id)
    }
}

data class UploadSpeedResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: UploadSpeedResult, id: Long) = result.copy(id = id)
    }
}

data class LatencyResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: LatencyResult, id: Long) = result.copy(id = id)
    }
}

data class PublicIpResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: PublicIpResult, id: Long) = result.copy(id = id)
    }
}

data class UdpResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: UdpResult, id: Long) = result.copy(id = id)
    }
}

data class ThroughputIcmpResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: ThroughputIcmpResult, id: Long) = result.copy(id = id)
    }
}

data class FlushConnectionInfoResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: FlushConnectionInfoResult, id: Long) = result.copy(id = id)
    }
}

data class WifiInformationElementsResult(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
) : JobResult() {
    companion object {
        fun withId(result: WifiInformationElementsResult, id: Long) = result.copy(id = id)
    }
}

/**
 * The video test's result: the common fields, and the measurement the test reported, which its
 * mapper writes beside them. Unlike the others, it gives a copy with a new id on the instance.
 */
data class TestEvents(
    override val id: Long, override val taskId: Long, override val taskName: String,
    override val jobType: String, override val dataEndpoint: String, override val timeOfResult: Long,
    val measurement: testevents.TestEvents? = null,
) : JobResult() {
    /**
     * The copy points to the same measurement object.
     */
    fun withId(id: Long) = copy(id = id)

    /**
     * A null measurement adds nothing. Otherwise putFields is given the measurement, not the
     * result, so this adds only the measurement's fields.
     */
    override fun addToJson(jsonObject: JSONObject) {
        measurement?.let { putFields(jsonObject, it) }
    }
}
