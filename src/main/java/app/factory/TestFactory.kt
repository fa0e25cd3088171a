package app.factory

import network.ThreadTrafficTagger

/**
 * What the tests are built with. locationUpdateRequester is the location.request
 * LocationUpdateRequester the progress threads could come from; that class is not built here yet.
 */
open class TestFactory(
    val threadTrafficTagger: ThreadTrafficTagger,
    val locationUpdateRequester: Any?
)
