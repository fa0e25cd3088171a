package app.job.base

import org.json.JSONObject

/**
 * What every job result has: its id, the task that ran the job, the job type, where the data
 * goes and when the result was taken. Stored through JobResultEntityMapper.
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /**
     * Adds the result's own keys to its JSON. Results with nothing of their own add nothing.
     */
    open fun addToJson(jsonObject: JSONObject) {
    }
}
