/*
 * Runs a job on the thread pool for each network event and keeps the Future of the latest run for
 * each event type. A new event cancels only the pending or running job of its own type, then
 * submits a fresh EventRunnable that is given the scheduler itself. Events of different types
 * never cancel each other.
 */
package network

import runner.EventRunnable
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * Responsible for scheduling long-running pipelines, while taking a debounce into account.
 */
class NetworkEventScheduler(val executor: ThreadPoolExecutor) {

  lateinit var cellularConnectedJob: EventJob
  var cellularConnectedFuture: Future<*>? = null
  lateinit var wifiConnectedJob: EventJob
  var wifiConnectedFuture: Future<*>? = null
  lateinit var wifiOnOffJob: EventJob
  var wifiOnOffFuture: Future<*>? = null
  lateinit var connectivityStateJob: EventJob
  var connectivityStateFuture: Future<*>? = null
  lateinit var connectivityChangeJob: EventJob
  var connectivityChangeFuture: Future<*>? = null

  val timeoutMillis = 4000L

  // Told of every event that settles.
  var listener: NetworkEventListener? = null

  fun onEvent(event: LongRunningPipeline) {
    "Event received - $event"
    when(event) {
      LongRunningPipeline.CELLULAR_CONNECTED_STATE_UPDATED -> {
        cellularConnectedFuture= scheduleEvent(event, cellularConnectedFuture)
      }
      LongRunningPipeline.WIFI_CONNECTED_STATE_UPDATED -> {
        wifiConnectedFuture = scheduleEvent(event, wifiConnectedFuture)
      }
      LongRunningPipeline.WIFI_ON_OFF -> {
        wifiOnOffFuture = scheduleEvent(event, wifiOnOffFuture)
      }
      LongRunningPipeline.CONNECTIVITY_STATE_UPDATED -> {
        connectivityStateFuture = scheduleEvent(event, connectivityStateFuture)
      }
      LongRunningPipeline.CONNECTIVITY_CHANGE_UPDATED -> {
        connectivityChangeFuture = scheduleEvent(event, connectivityChangeFuture)
      }
    }
  }

  fun scheduleEvent(event: LongRunningPipeline, previousFuture: Future<*>?): Future<*> {
    // With no earlier future nothing is cancelled. cancel(true) interrupts a job that is still
    // running and has no effect on one that has finished.
    previousFuture?.run {
      "Cancelling event for $event"
      cancel(true)
    }
    return executor.submit(EventRunnable(4, event, this))
  }

}
