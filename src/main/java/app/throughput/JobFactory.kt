package app.throughput

import task.BaseTask

/**
 * Creates the jobs of a task: one creator per known job id, each given the id of the task it
 * builds the job for.
 */
class JobFactory(private val jobCreators: Map<String, (taskId: String) -> BaseTask>) {
    // An unknown job id gives no job.
    fun createJob(jobId: String, taskId: String): BaseTask? = jobCreators[jobId]?.invoke(taskId)
}
