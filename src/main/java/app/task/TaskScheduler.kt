/*
 * Splits the work between two threads: the handler only times and posts runs, and the single
 * worker executes them, so runs of all tasks never overlap. A run either waits for its start
 * triggers, or measures data usage around its jobs, storing each job's record, and then posts the
 * next run or calls the finished listener. Each post uses the task as its handler token, so cancel
 * can drop that task's pending posts.
 */
package app.task

import android.os.Handler
import android.os.SystemClock
import app.data.store.StorageRepositoryImpl
import app.job.base.JobResult
import app.mapping.JobRecordSelector
import app.mapping.JobResultEntityMapper
import app.pipeline.LongPipeline
import app.pipeline.ShortPipeline
import app.result.ThroughputRecord
import database.DataSource
import entity.JobResultEntity
import table.Table
import task.BaseTask
import task.ResultReporter
import testevents.TestEvents
import java.util.concurrent.Executors
import app.testresult.TestEvents as TestEventsResult

/**
 * Runs each task on its schedule: the handler times its runs, after its initial delay, then every
 * repeat period until it has run repeatCount times (at least once), and a worker thread runs its
 * jobs, which block and use the network. Each job runs with a reporter that stores what it
 * reports; it and the job's own record go to the job-results table. A run waits until all the
 * task's start triggers are met, and one of its stop triggers firing stops the task. While
 * collection is disabled no run starts.
 */
class TaskScheduler(
    private val handler: Handler,
    private val jobResultEntityMapper: JobResultEntityMapper,
    private val dataSource: DataSource,
    private val jobResultsTable: Table<JobResultEntity>,
    private val dataUsageRecorder: TaskDataUsageRecorder,
    private val storageRepository: StorageRepositoryImpl,
) : ShortPipeline, LongPipeline, LongRunningPipeline {
    fun schedule(task: Task) {
        // A stop trigger that fires stops the task as a stop through the API does.
        task.stopTriggers.forEach { it.setListener { stopByTrigger(task) } }
        // Run 1 is posted after the initial delay, and runTask counts up from there.
        post(task, task.schedule.initialDelayMs, 1)
    }

    // The task itself is the token of its runs, so cancelling removes only its own.
    fun cancel(task: Task) {
        handler.removeCallbacksAndMessages(task)
        // Its triggers no longer wake or stop it.
        (task.startTriggers + task.stopTriggers).forEach { it.setListener(null) }
    }

    // As the task dispatcher's pipelines: executing schedules the task, stopping cancels it.
    override fun execute(task: Task) = schedule(task)

    override fun stop(task: Task) = cancel(task)

    private fun post(task: Task, delayMs: Long, run: Int) {
        // The delay is measured on the uptime clock, so time in deep sleep does not count. The
        // handler only passes the run to the worker, so a cancel after this post has fired cannot
        // reach a run already queued on the worker.
        handler.postAtTime({ worker.execute { runTask(task, run) } }, task, SystemClock.uptimeMillis() + delayMs)
    }

    // One run at a time: the jobs of the tasks take their turns.
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "task-jobs").apply { isDaemon = true } }

    private fun runTask(task: Task, run: Int) {
        // Collection disabled: the task is left until a reschedule after collection is enabled.
        if (!storageRepository.isCollectionEnabled) return
        // When a trigger is unmet, the run is not used up: awaitStartTriggers posts the same run
        // number once every trigger is met.
        if (!task.startTriggers.all { it.isMet() }) return awaitStartTriggers(task, run)
        // The app's bytes read around the whole run are the task's data usage.
        val dataUsage = dataUsageRecorder.start(task)
        for (job in task.jobs) {
            // A stop during the run leaves the remaining jobs out.
            if (task.isStopped) break
            // Each job gets a new reporter, so what it reports is tied to this task and job.
            job.resultReporter = StoringReporter(task, job)
            job.taskId = task.id
            try {
                // The task's tag is where its data goes: the config's data endpoint.
                job.execute(jobResultEntityMapper.dateTimeRepository.currentTimeMillisUTC(), task.taskName, task.tag, true)
            } catch (e: Exception) {
                // A job that can't run, as one whose settings are absent, reports why; the task goes on.
                job.resultReporter?.onTestError(job.getTestType(), e.toString())
            }
            // Whatever JobRecordSelector yields is stored only if it is a JobResult, and this
            // happens even after the job threw.
            store(JobRecordSelector(job) as? JobResult)
        }
        // Usage is recorded even when a stop cut the run short.
        dataUsageRecorder.stop(dataUsage)
        // With repeatCount 3, runs 1 and 2 post the next run after repeatPeriodMs and run 3 calls
        // the listener. A repeatCount of 0 or 1 ends after run 1.
        if (!task.isStopped && run < task.schedule.repeatCount) {
            post(task, task.schedule.repeatPeriodMs, run + 1)
        } else {
            task.executionListener?.invoke(task)
        }
    }

    // The report that meets the last unmet start trigger posts the run again.
    private fun awaitStartTriggers(task: Task, run: Int) = task.startTriggers.forEach { trigger ->
        trigger.setListener {
            // Every trigger's report checks all of the triggers again, so a trigger that stops
            // being met keeps the wait going.
            if (task.startTriggers.all { it.isMet() }) {
                // The listeners are cleared before posting, so later reports cannot post the same
                // run twice.
                task.startTriggers.forEach { it.setListener(null) }
                post(task, 0, run)
            }
        }
    }

    private fun stopByTrigger(task: Task) {
        task.stop(isApiStop = false)
        cancel(task)
        // With no listener, a stopped task never reaches onTaskFinished, even if a run is still
        // finishing on the worker.
        task.executionListener = null
    }

    // A job that keeps no result, or one that can't be mapped, stores nothing.
    private fun store(result: JobResult?) {
        val entity = jobResultEntityMapper.toEntity(result) ?: return
        dataSource.insert(jobResultsTable, jobResultsTable.toValues(entity))
    }

    // Stores each reported result with its measurement, and a speed test's finished record;
    // progress and errors store nothing.
    private inner class StoringReporter(private val task: Task, private val job: BaseTask) : ResultReporter {
        /**
         * Each reported event becomes a result with a new id, the task's id, name and tag, and the
         * event's measure time.
         */
        override fun onTestResult(type: String, result: TestEvents) = store(
            TestEventsResult(job.jobIdFactory.createId(), task.id, task.taskName, type, task.tag, result.measureTime, result)
        )

        override fun onFinished(testName: String, result: ThroughputRecord) = store(result)
    }
}
