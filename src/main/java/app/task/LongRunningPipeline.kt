/*
 * Declares how a long-running task is stopped.
 */
package app.task

/** Runs long-running tasks for as long as any of them runs. */
interface LongRunningPipeline {
    fun stop(task: Task)
}
