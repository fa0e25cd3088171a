/*
 * Each call returns a fresh single-threaded scheduler; none is shared between calls.
 */
package playback

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Makes the single-threaded schedulers tests time their steps with.
 */
class ScheduledExecutorServiceFactory {

    fun create(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
