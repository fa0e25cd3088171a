/*
 * Declares starting and stopping a task, for pipelines of long jobs.
 */
package app.pipeline

import app.task.Task

/** Runs tasks whose jobs take long. */
interface LongPipeline {
    fun execute(task: Task)
    fun stop(task: Task)
}
