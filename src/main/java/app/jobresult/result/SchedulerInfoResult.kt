/*
 * Carries a trigger type beside the fields every job result has.
 */
package app.jobresult.result

import app.job.base.JobResult

data class SchedulerInfoResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    val jobId: String,
    val taskType: String,
    val timestamp: Long,
    val triggerType: String,
) : JobResult() {
    // The record names of the common fields.
    override val jobType get() = jobId
    override val dataEndpoint get() = taskType
    override val timeOfResult get() = timestamp

    companion object {
        /**
         * Gives a copy with only id replaced; the original is unchanged.
         */
        fun withId(result: SchedulerInfoResult, id: Long) = result.copy(id = id)
    }
}
