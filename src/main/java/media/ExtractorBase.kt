/*
 * Resolves a video to its stream URL in two steps: fetch downloads a page for the resource, and
 * parse, which each subclass gives, turns the text into an ExtractionResult.
 */
package media

import device.ConnectivityInfo
import http.HttpRequestProvider
import http.ResponseHandler

/**
 * Fetches a video page and parses the stream URL out of it; subclasses give the parse.
 */
abstract class ExtractorBase(
    @JvmField val connectivity: ConnectivityInfo,
    @JvmField val httpRequests: HttpRequestProvider,
    @JvmField val responseHandler: ResponseHandler
) {

    /**
     * The resource is the video id that urlFormat's %s takes.
     */
    fun getResource(resource: String, urlFormat: String): ExtractionResult? = extract(resource, urlFormat)

    /**
     * parse always runs, even on the "" that fetch gives when nothing was sent.
     */
    open fun extract(client: String, url: String): ExtractionResult? = parse(fetch(client, url))

    /**
     * GETs url with client put in its %s. An empty client or no connected network sends nothing
     * and gives "".
     */
    open fun fetch(client: String, url: String): String? {
        if (client.isEmpty() || !connectivity.isConnected()) {
            return ""
        }
        httpRequests.reset()
        // The request provider is reset first; a format "page/%s" with client "abc" requests
        // "page/abc".
        return httpRequests.get(String.format(url, client))
    }

    abstract fun parse(resource: String?): ExtractionResult?
}
