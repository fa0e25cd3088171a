/*
 * Wraps an HTTP data source factory; each read of httpDataSource builds a new data source from it
 * rather than reusing one.
 */
package livecheck

import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * Gives the live checkers the HTTP data source they read manifests with.
 */
class LiveVideoCheckerFactory(val httpDataSourceFactory: HttpDataSource.Factory) {

    val httpDataSource: HttpDataSource
        get() = httpDataSourceFactory.createDataSource()
}
