/*
 * Declares starting and stopping a task, for pipelines of short jobs.
 */
package app.pipeline

import app.task.Task

/** Runs tasks whose jobs are short. */
interface ShortPipeline {
    fun execute(task: Task)
    fun stop(task: Task)
}
