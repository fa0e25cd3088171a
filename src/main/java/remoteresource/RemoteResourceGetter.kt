/*
 * Resolves a video by asking a configured server instead of scraping: fetch posts the platform,
 * the quality and the formatted page URL as JSON, and parse maps the server's answer, rejecting a
 * live test whose stream turns out not to be live.
 */
package remoteresource

import config.DependencyConfig
import datasource.ExoPlayerDataSource
import device.ConnectivityInfo
import http.HttpRequestProvider
import http.ResponseHandler
import media.EmptyResourceGetter
import media.ExtractionResult
import media.ExtractorBase
import org.json.JSONObject
import remoteurl.RemoteUrlResponseMapper

/**
 * Asks the app's server to resolve a video's stream URL, for adaptive and live streams.
 */
class RemoteResourceGetter(
    connectivity: ConnectivityInfo,
    httpRequests: HttpRequestProvider,
    private val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    private val videoTestConfig: VideoTestConfig,
    private val remoteVideoConfig: RemoteVideoConfig?,
    private val liveVideoChecker: ExoPlayerDataSource?,
    dependencyConfig: DependencyConfig?,
    responseHandler: ResponseHandler
) : ExtractorBase(connectivity, httpRequests, responseHandler) {

    /**
     * Posts the platform, quality and page URL of the video; no server, no network or an empty
     * client sends nothing.
     */
    override fun fetch(client: String, url: String): String? {
        val serverUrl = remoteVideoConfig?.url
        // Returns "" rather than null, so parse still runs and gives EmptyResourceGetter.
        if (serverUrl.isNullOrEmpty() || client.isEmpty() || !connectivity.isConnected()) {
            return ""
        }
        val request = JSONObject()
            .put("platform", videoTestConfig.platform)
            .put("quality", videoTestConfig.quality)
            .put("url", String.format(url, client))
        // Reset before posting, as the base fetch does before its GET.
        httpRequests.reset()
        return httpRequests.post(mapOf("Content-Type" to "application/json; charset=utf-8"), serverUrl, request.toString())
    }

    /**
     * A live test whose resolved stream is not live gives nothing to play.
     */
    override fun parse(resource: String?): ExtractionResult? {
        // A null or unreadable answer gives EmptyResourceGetter, so parse never returns null.
        val result = remoteUrlResponseMapper.map(resource) ?: return EmptyResourceGetter()
        val url = result.url
        // The check runs only for a LIVE quality with a URL and a checker; without a checker the
        // result goes through.
        if (videoTestConfig.quality.contains("LIVE") && url != null && liveVideoChecker?.isLive(url) == false) {
            return EmptyResourceGetter()
        }
        return result
    }
}
