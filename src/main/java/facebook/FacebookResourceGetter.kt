/*
 * parse receives the page text and turns it into an ExtractionResult holding one stream URL, with
 * the key chosen by quality. The requests themselves go through ExtractorBase with the given
 * connectivity, provider and handler.
 */
package facebook

import device.ConnectivityInfo
import http.HttpRequestProvider
import http.ResponseHandler
import media.EmptyResourceGetter
import media.ExtractionResult
import media.ExtractorBase

/**
 * Reads the stream URL out of a Facebook video page: the HD one for an HD quality, else the SD one.
 */
class FacebookResourceGetter(
    connectivity: ConnectivityInfo,
    httpRequests: HttpRequestProvider,
    private val quality: String,
    responseHandler: ResponseHandler
) : ExtractorBase(connectivity, httpRequests, responseHandler) {

    override fun parse(resource: String?): ExtractionResult? {
        // Any quality that starts with "HD", such as "HD720", reads the HD key; every other
        // quality reads the plain one.
        val key = if (quality.startsWith("HD")) "playable_url_quality_hd" else "playable_url"
        // The first match wins. A null page or no match gives an EmptyResourceGetter, not null.
        val match = resource?.let { Regex("\"$key\":\"([^\"]+)\"").find(it) } ?: return EmptyResourceGetter()
        // The page escapes the slashes of its JSON strings.
        return ExtractionResult(match.groupValues[1].replace("\\/", "/"))
    }
}
