/*
 * Holds one atomic flag, false at start, that tasks on any thread set and read.
 */
package app.traffic

import java.util.concurrent.atomic.AtomicBoolean

/** Whether a network-intensive task is running, so others can wait for it. */
class NetworkTrafficRepository {
    val intensiveWorkRunning = AtomicBoolean(false)
}
