package app.task

import android.os.Handler
import android.os.SystemClock
import app.job.base.JobResult
import app.mapping.JobRecordSelector
import app.mapping.JobResultEntityMapper
import database.DataSource
import entity.JobResultEntity
import table.Table

/**
 * Runs each task on its schedule on the handler's thread: after its initial delay, then every
 * repeat period until it has run repeatCount times (at least once). Each job's result is stored
 * in the job-results table.
 */
class TaskScheduler(
    private val handler: Handler,
    private val jobResultEntityMapper: JobResultEntityMapper,
    private val dataSource: DataSource,
    private val jobResultsTable: Table<JobResultEntity>,
) {
    fun schedule(task: Task) {
        post(task, task.schedule.initialDelayMs, 1)
    }

    // The task itself is the token of its runs, so cancelling removes only its own.
    fun cancel(task: Task) {
        handler.removeCallbacksAndMessages(task)
    }

    private fun post(task: Task, delayMs: Long, run: Int) {
        handler.postAtTime({ runTask(task, run) }, task, SystemClock.uptimeMillis() + delayMs)
    }

    private fun runTask(task: Task, run: Int) {
        for (job in task.jobs) {
            // A stop during the run leaves the remaining jobs out.
            if (task.isStopped) break
            // A job that keeps no result, or one that can't be mapped, stores nothing.
            val entity = jobResultEntityMapper.toEntity(JobRecordSelector(job) as? JobResult) ?: continue
            dataSource.insert(jobResultsTable, jobResultsTable.toValues(entity))
        }
        if (!task.isStopped && run < task.schedule.repeatCount) {
            post(task, task.schedule.repeatPeriodMs, run + 1)
        } else {
            task.executionListener?.invoke(task)
        }
    }
}
