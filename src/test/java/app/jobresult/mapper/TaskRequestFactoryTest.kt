package app.jobresult.mapper

import app.job.JobIdFactory
import app.task.TaskFixtures
import app.throughput.JobFactory
import app.trigger.ScreenStateTrigger
import app.trigger.WifiOnOffTrigger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import task.BaseTask

@RunWith(RobolectricTestRunner::class)
class TaskRequestFactoryTest {
    @Test
    fun buildsTaskFromDefinition() {
        val job = object : BaseTask(JobIdFactory()) { override fun getTestType() = "download" }
        val taskIds = mutableListOf<String>()
        val jobFactory = JobFactory(mapOf("download" to { taskId -> taskIds += taskId; job }))
        val task = TaskFixtures.factory(jobFactory).createJob(
            TaskFixtures.jobInfo(
                jobIds = listOf("download", "unknown"),
                startTriggers = listOf("screen_on", "bogus"),
                stopTriggers = listOf("wifi_off"),
                longRunning = true,
            )
        )

        assertEquals(TaskFixtures.NOW + "t1".hashCode(), task.id)
        // The unknown job id is dropped; the known one is built for this task.
        assertEquals(listOf(job), task.jobs)
        assertEquals(listOf("t1"), taskIds)
        assertTrue(task.startTriggers.single() is ScreenStateTrigger)
        assertTrue(task.stopTriggers.single() is WifiOnOffTrigger)
    }
}
