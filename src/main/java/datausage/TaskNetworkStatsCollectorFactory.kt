package datausage

import datetime.DateTimeRepository
import repository.NetworkStateRepository
import telephony.Telephony
import usage.DataUsageReader

/**
 * Holds the dependencies and a task id, and builds a collector for each task run.
 */
class TaskNetworkStatsCollectorFactory(val telephony: Telephony,
                                       val dataUsageReader: DataUsageReader,
                                       val dateTimeRepository: DateTimeRepository,
                                       val networkStateRepository: NetworkStateRepository,
                                       val taskId: Int) {

  // A run while the app is not in the foreground counts to the background.
  fun create(taskName: String, foreground: Boolean, networkGeneration: Int) = TaskNetworkStatsCollector(
    telephony, dataUsageReader, dateTimeRepository, networkStateRepository, taskName, foreground, networkGeneration,
    !foreground)
}
