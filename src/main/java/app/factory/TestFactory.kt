package app.factory

import config.ServerResponseTestConfig
import network.ThreadTrafficTagger
import repository.LocationRepository
import throughputtest.SpeedTestRunner
import java.util.concurrent.Executors

/**
 * What the tests are built with. locationUpdateRequester is the location.request
 * LocationUpdateRequester the progress threads could come from; that class is not built here yet.
 */
open class TestFactory(
    val threadTrafficTagger: ThreadTrafficTagger,
    val locationUpdateRequester: Any?
) {
    fun createSpeedTestRunner(config: ServerResponseTestConfig, locationRepository: LocationRepository) =
        SpeedTestRunner(config, locationRepository, threadTrafficTagger, Executors.defaultThreadFactory())
}
