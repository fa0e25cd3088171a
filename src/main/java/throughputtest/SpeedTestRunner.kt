/*
 * Holds a server-response test's config with its location repository, traffic tagger and thread
 * factory, all fixed at construction.
 */
package throughputtest

import config.ServerResponseTestConfig
import network.ThreadTrafficTagger
import repository.LocationRepository
import java.util.concurrent.ThreadFactory

/**
 * One server-response test's config and the parts it runs with; the listener gets its results.
 */
class SpeedTestRunner(
    val config: ServerResponseTestConfig,
    val locationRepository: LocationRepository,
    val trafficStatTagger: ThreadTrafficTagger,
    val threadFactory: ThreadFactory
) {
    /**
     * The only mutable part: it is null until set and can be replaced at any time.
     */
    var listener: ThroughputListener? = null
}
