/*
 * Each start must be paired with a stop. start creates and starts a collector labelled with the
 * task name, the app's visibility and the network generation's ordinal. The caller keeps that
 * collector until stop, which sends its final figures to the gateway.
 */
package app.task

import app.data.store.AppVisibilityRepository
import datausage.TaskNetworkStatsCollector
import repository.DataUsageGateway

/**
 * Records what each task run uses: the app's bytes are read before and after the run by a
 * collector from the task's own factory, and the difference is added to the task's usage.
 */
class TaskDataUsageRecorder(
    private val appVisibilityRepository: AppVisibilityRepository,
    private val dataUsageGateway: DataUsageGateway,
) {
    // A run counts to the foreground while the app is visible.
    fun start(task: Task): TaskNetworkStatsCollector {
        val factory = task.dataCollector
        val generation = factory.networkStateRepository.getNetworkGeneration()
        return factory.create(task.taskName, appVisibilityRepository.isAppVisible, generation.ordinal).apply { start() }
    }

    fun stop(collector: TaskNetworkStatsCollector) {
        dataUsageGateway.addDataUsage(collector.stop())
    }
}
