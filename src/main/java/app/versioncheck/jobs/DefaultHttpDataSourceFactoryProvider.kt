package app.versioncheck.jobs

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * Makes the HTTP data source factories the player loads media with.
 */
class DefaultHttpDataSourceFactoryProvider {

    /**
     * The transfer listener (the bandwidth meter) sees every byte loaded.
     */
    fun provide(userAgent: String, transferListener: TransferListener?, timeoutMs: Int): DefaultHttpDataSource.Factory =
        DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(transferListener)
            .setConnectTimeoutMs(timeoutMs)
            .setReadTimeoutMs(timeoutMs)
            .setAllowCrossProtocolRedirects(true)
}
