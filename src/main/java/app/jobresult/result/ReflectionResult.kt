/*
 * Carries a reflection result: version codes, Android version and SDK, cohort and report-config
 * identifiers, a config hash and the reflection text.
 */
package app.jobresult.result

import app.job.base.JobResult

data class ReflectionResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    val jobId: String,
    val taskType: String,
    val timestamp: Long,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: String,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String,
) : JobResult() {
    // The record names of the common fields.
    override val jobType get() = jobId
    override val dataEndpoint get() = taskType
    override val timeOfResult get() = timestamp

    companion object {
        /**
         * copy keeps every other field, so only id changes and the original stays as it was.
         */
        fun withId(result: ReflectionResult, id: Long) = result.copy(id = id)
    }
}
