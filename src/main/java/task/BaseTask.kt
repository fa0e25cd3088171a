/*
 * Holds the base state of a task's job. execute reads the settings, notes the start time, the name
 * and the uptime, and sets running; onFinish, onTaskFailed and reportFailure clear it again.
 * Subclasses supply getTestType and may extend execute and the end calls.
 */
package task

import android.os.SystemClock
import app.job.JobIdFactory

/**
 * One job of a task: keeps its name, start time, configuration and reporter, and whether it runs.
 */
abstract class BaseTask(val jobIdFactory: JobIdFactory) {

    /**
     * Reading it before anything sets it throws UninitializedPropertyAccessException, and so does
     * getScheduleJobConfig.
     */
    lateinit var jobConfig: ScheduleJobConfig
    var resultReporter: ResultReporter? = null
    var resultName = ""
    var startTime = 0L
    // The id of the task the job runs for; its scheduler sets it.
    var taskId = 0L
    var running = false
    private var name = ""
    private var startUptime = 0L

    // Reads the job's settings from the config of the task it runs for; the job's creator sets it.
    // Settings that are absent throw, and the job does not run.
    var readSettings: ((taskName: String) -> Unit)? = null

    abstract fun getTestType(): String

    open fun execute(startTimeMills: Long, taskName: String, dataEndpoint: String, isOriginal: Boolean) {
        // Runs before any field changes, so when it throws, startTime, the name and running all
        // keep their old values.
        readSettings?.invoke(taskName)
        startTime = startTimeMills
        name = taskName
        // Uses uptime rather than wall time, so clock changes do not move elapsedTime, although
        // deep sleep is not counted. Before execute runs, startUptime is 0 and elapsedTime gives
        // the time since boot.
        startUptime = SystemClock.uptimeMillis()
        running = true
    }

    fun getScheduleJobConfig(): ScheduleJobConfig = jobConfig

    fun taskName(): String = name

    // Milliseconds since execute() started.
    fun elapsedTime(): Long = SystemClock.uptimeMillis() - startUptime

    open fun onFinish(taskName: String, startTimeMills: Long) {
        running = false
    }

    open fun onTaskFailed(taskName: String, startTimeMills: Long) {
        running = false
    }

    fun reportFailure(taskName: String, startTimeMills: Long) {
        running = false
    }

    // The record of the job's result; a job that keeps none gives null.
    open fun jobRecord(): Any? = null
}
