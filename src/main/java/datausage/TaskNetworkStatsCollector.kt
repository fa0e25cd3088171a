/*
 * Measures how many bytes the app moves during one task run and packs them into a TaskDataUsage.
 * The caller calls start before the run and stop after it. Both read the received and sent totals
 * from DataUsageReader, and the background flag picks which start or end field gets the sum. stop
 * takes total, download and upload from the differences and passes each through the foreground and
 * background split.
 */
package datausage

import datausage.TaskDataUsage.DataUsageCalculator.backgroundUsage
import datausage.TaskDataUsage.DataUsageCalculator.foregroundUsage
import datetime.DateTimeRepository
import networktype.NetworkType
import repository.NetworkStateRepository
import telephony.Telephony
import usage.DataUsageReader

class TaskNetworkStatsCollector(
  val telephony: Telephony,
  val dataUsageReader: DataUsageReader,
  val dateTimeRepository: DateTimeRepository,
  val networkStateRepository: NetworkStateRepository,
  val taskName: String,
  val foreground: Boolean,
  val networkGeneration: Int,
  val background: Boolean) {

  /**
   * Read once when the collector is built, so stop reports the connection type from construction
   * time, not from when the run ends.
   */
  var networkConnectionType = telephony.getConnectionType()

  /**
   * -1 marks a side that has not been read yet; start fills only the side named by the background
   * flag.
   */
  var foregroundStartBytes = -1L
  var backgroundStartBytes = -1L

  var foregroundEndBytes = -1L
  var backgroundEndBytes = -1L

  // The bytes received when the run started, to tell its download from its upload.
  var startRxBytes = -1L

  /**
   * Reads the app's bytes before the task runs, into the side (foreground or background) the run
   * counts to.
   */
  fun start() {
    startRxBytes = dataUsageReader.getRxBytes()
    val bytes = startRxBytes + dataUsageReader.getTxBytes()
    if (background) backgroundStartBytes = bytes else foregroundStartBytes = bytes
  }

  /**
   * Reads the app's bytes after the run and gives what the run used, split by DataUsageCalculator.
   * The network generation is a NetworkType ordinal.
   */
  fun stop(): TaskDataUsage {
    val rxBytes = dataUsageReader.getRxBytes()
    val bytes = rxBytes + dataUsageReader.getTxBytes()
    val used = if (background) {
      backgroundEndBytes = bytes
      bytes - backgroundStartBytes
    } else {
      foregroundEndBytes = bytes
      bytes - foregroundStartBytes
    }
    // stop relies on start having run on this instance, since both differences subtract its
    // readings. Example: start reads rx 1000 and tx 500 (1500); stop reads rx 1800 and tx 900
    // (2700), so used is 1200, download 800 and upload 400.
    val download = rxBytes - startRxBytes
    val upload = used - download
    // networkGeneration must be a valid index into NetworkType.values(), or the lookup throws. A
    // foreground run records counts 1 and 0, and any other run records 0 and 1.
    return TaskDataUsage(
      taskName, networkStateRepository.getNetworkType(), networkConnectionType, NetworkType.values()[networkGeneration],
      dateTimeRepository.currentTimeMillisUTC(), if (foreground) 1 else 0, if (foreground) 0 else 1,
      foregroundUsage(taskName, background, used), backgroundUsage(taskName, background, used),
      foregroundUsage(taskName, background, download), backgroundUsage(taskName, background, download),
      foregroundUsage(taskName, background, upload), backgroundUsage(taskName, background, upload),
      false)
  }

  /**
   * Compares a fixed set of fields, the same ones hashCode mixes, so equal collectors always hash
   * alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as TaskNetworkStatsCollector

    if (dataUsageReader != other.dataUsageReader) return false
    if (dateTimeRepository != other.dateTimeRepository) return false
    if (taskName != other.taskName) return false
    if (foreground != other.foreground) return false
    if (networkGeneration != other.networkGeneration) return false
    if (networkConnectionType != other.networkConnectionType) return false
    if (foregroundStartBytes != other.foregroundStartBytes) return false
    if (backgroundEndBytes != other.backgroundEndBytes) return false
    if (background != other.background) return false

    return true
  }

  override fun hashCode(): Int {
    var result = dataUsageReader.hashCode()
    result = 31 * result + dateTimeRepository.hashCode()
    result = 31 * result + taskName.hashCode()
    result = 31 * result + foreground.hashCode()
    result = 31 * result + networkGeneration
    result = 31 * result + networkConnectionType
    result = 31 * result + foregroundStartBytes.hashCode()
    result = 31 * result + backgroundEndBytes.hashCode()
    result = 31 * result + background.hashCode()
    return result
  }


}
