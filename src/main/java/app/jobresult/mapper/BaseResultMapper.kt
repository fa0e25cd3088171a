/*
 * Sets the shape every result mapper follows: toJson writes the six common keys, parseCommon reads
 * them into CommonResultData, and each subclass builds its own result from that. serialize is the
 * untyped entry point for writing. The two fromJson forms only call each other, so a subclass must
 * override one of them, or a call recurses until StackOverflowError.
 */
package app.jobresult.mapper

import app.job.base.JobResult
import org.json.JSONObject

/**
 * Maps a job result to JSON and back. The fields every result has are written by toJson here and
 * read by parseCommon; each mapper adds its result's own keys.
 */
abstract class BaseResultMapper<T : JobResult> {

    /**
     * A mapper overrides one of the two fromJson forms: the typed one, or the untyped one that a
     * mapper of several result types (ConnectivityJobResultMapper) takes. Each form hands on to the
     * other.
     */
    @Suppress("UNCHECKED_CAST")
    open fun fromJson(input: JSONObject): T = fromJson(input as Any?) as T

    /**
     * Any input other than a JSONObject, null included, fails this cast.
     */
    open fun fromJson(o: Any?): Any? = fromJson(o as JSONObject)

    /**
     * Overriding mappers call this first and then add their keys; a result with id 7 and time 1000
     * gives JOB_RESULT_ID 7 and TIME 1000.
     */
    open fun toJson(input: T): JSONObject = JSONObject().apply {
        put(KEY_ID, input.id)
        put(KEY_TASK_ID, input.taskId)
        put(KEY_TASK_NAME, input.taskName)
        put(KEY_JOB_TYPE, input.jobType)
        put(KEY_DATA_ENDPOINT, input.dataEndpoint)
        put(KEY_TIME, input.timeOfResult)
    }

    // The input must be a T; the untyped form lets a caller serialise a result of any mapper.
    @Suppress("UNCHECKED_CAST")
    open fun serialize(o: Any?): Any? = toJson(o as T)

    companion object {
        const val KEY_ID = "JOB_RESULT_ID"
        const val KEY_TASK_ID = "JOB_RESULT_TASK_ID"
        const val KEY_TASK_NAME = "JOB_RESULT_TASK_NAME"
        const val KEY_JOB_TYPE = "JOB_RESULT_JOB_TYPE"
        const val KEY_DATA_ENDPOINT = "JOB_RESULT_DATA_ENDPOINT"
        // Unlike the others, TIME has no JOB_RESULT_ prefix and must be read under exactly this
        // name.
        const val KEY_TIME = "TIME"

        /**
         * Every common key is required: a missing one throws JSONException.
         */
        fun parseCommon(input: JSONObject) = CommonResultData(
            id = input.getLong(KEY_ID),
            taskId = input.getLong(KEY_TASK_ID),
            taskName = input.getString(KEY_TASK_NAME),
            jobType = input.getString(KEY_JOB_TYPE),
            dataEndpoint = input.getString(KEY_DATA_ENDPOINT),
            timeOfResult = input.getLong(KEY_TIME),
        )

        // The same parse under a second name.
        fun parseCommonResultData(input: JSONObject) = parseCommon(input)
    }
}

/**
 * The fields every result has, as parseCommon reads them.
 */
class CommonResultData(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
) {
    // The record results (ReflectionResult, ThroughputResultRecord, ...) name these three so.
    val jobId get() = jobType
    val taskType get() = dataEndpoint
    val timestamp get() = timeOfResult

    /**
     * Builds a result that has only these fields, in this order.
     */
    fun <R> build(result: (Long, Long, String, String, String, Long) -> R): R =
        result(id, taskId, taskName, jobType, dataEndpoint, timeOfResult)
}
