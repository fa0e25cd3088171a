package datausage

import datetime.DateTimeRepository
import repository.NetworkStateRepository
import telephony.Telephony
import usage.DataUsageReader

/**
 * Holds only the dependencies and a task id. No collector is built in this class.
 */
class TaskNetworkStatsCollectorFactory(val telephony: Telephony,
                                       val dataUsageReader: DataUsageReader,
                                       val dateTimeRepository: DateTimeRepository,
                                       val networkStateRepository: NetworkStateRepository,
                                       val taskId: Int)
