/*
 * Bundles one throughput test's config with the traffic tagger and location requester it uses.
 * listener is a mutable var that stays null until it is set.
 */
package app.speedtest

import config.ThroughputTestConfig
import location.request.LocationUpdateRequester
import network.ThreadTrafficTagger

/**
 * One throughput test's config and the parts it runs with; the listener gets its results.
 */
class ThroughputTask(
    val config: ThroughputTestConfig,
    val trafficTagger: ThreadTrafficTagger,
    val locationUpdateRequester: LocationUpdateRequester
) {
    var listener: ThroughputTaskListener? = null
}
