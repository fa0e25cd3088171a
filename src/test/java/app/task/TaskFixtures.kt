/*
 * Builds a real Task through the locator's task factory after registering a "probe" job creator,
 * so tests get tasks as the app assembles them; longRunning goes into the Schedule.
 */
package app.task

import app.job.JobIdFactory
import i8.AppServiceLocator
import nb.Schedule
import task.BaseTask

/** Tasks the app's own task factory builds, each running one "probe" job, for the tests. */
object TaskFixtures {
    fun task(id: Long, longRunning: Boolean = false): Task {
        val locator = AppServiceLocator.instance
        locator.jobCreators["probe"] = { object : BaseTask(JobIdFactory()) { override fun getTestType() = "PROBE" } }
        return locator.taskFactory.from(id, "t1", "probe", Schedule(longRunning))!!
    }
}
