/*
 * Runs each stream extractor against a local HTTP server that stands in for the video site, and
 * checks which stream URLs each one picks. The handler logs every request and answers by URI and
 * body. It serves the same player JSON raw, form-encoded, behind an API post, or inside a script
 * once the first page's variables are posted back. Tests call getResource with a video id and a
 * URL pattern. They then check the pair of video and audio URLs, the live manifest, or an empty
 * result when nothing is playable or the device has no network.
 */
package app.stream.extract

import android.Manifest
import com.sun.net.httpserver.HttpServer
import config.ResourceOptions
import device.ConnectivityInfo
import http.HttpRequestProvider
import http.ResponseHandler
import media.EmptyResourceGetter
import media.ExtractionResult
import media.PairResult
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import query.NullResourceQuery
import java.net.InetSocketAddress
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class StreamExtractorTest {

    /**
     * Port 0 lets the system pick a free port, so base reads the bound port from the server's
     * address each time.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    private val requests = mutableListOf<String>()
    /**
     * Format 22 points at a path that answers 404, while the adaptive /v and /a entries are the
     * URLs assertPair expects; the HLS manifest is what the LIVE quality takes.
     */
    private val json get() = """{"streamingData":{"formats":[{"itag":22,"url":"$base/missing"}],
        "adaptiveFormats":[{"itag":136,"url":"$base/v"},{"itag":140,"url":"$base/a"}],"hlsManifestUrl":"$base/live.m3u8"}}"""

    @Before
    fun setUp() {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val uri = exchange.requestURI.toString()
            requests += "${exchange.requestMethod} $uri $body"
            val reply = when {
                // && binds tighter than ||, so any /watch?v=abc path matches whatever the body.
                // The API route matches only when the posted body names the WEB client, and the
                // player route only when both posted pairs are present; any other post falls
                // through to 404.
                uri.startsWith("/watch?v=abc") || uri == "/api?key=k&video_id=abc" && "\"clientName\":\"WEB\"" in body -> json
                uri == "/info?v=abc" -> "status=ok&player_response=" + URLEncoder.encode(json, "UTF-8")
                uri == "/page?v=abc" -> "<script>var sts=19;var eurl=x;</script>"
                uri == "/player" && "sts=19" in body && "eurl=x" in body -> "<script>ytInitialPlayerResponse = $json;</script>"
                uri == "/missing" -> null
                else -> if (exchange.requestMethod == "HEAD") "" else null
            }
            // An unlisted HEAD gets 200 with an empty reply, so checks on /v and /a pass. A length
            // of -1 sends no body for HEAD, and 0 allows a body of any length.
            exchange.sendResponseHeaders(if (reply == null) 404 else 200, if (exchange.requestMethod == "HEAD") -1 else 0)
            exchange.responseBody.use { if (reply != null && exchange.requestMethod != "HEAD") it.write(reply.toByteArray()) }
        }
        server.start()
        // The extractors check the network state before any request, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    @After
    fun tearDown() = server.stop(0)

    private val connectivity get() = ConnectivityInfo(RuntimeEnvironment.getApplication())
    private val http = HttpRequestProvider(ResponseHandler())

    /**
     * Passes only for a PairResult whose url is the video-only stream and whose audioUrl is the
     * audio stream.
     */
    private fun assertPair(result: ExtractionResult?) {
        assertTrue(result is PairResult)
        assertEquals("$base/v", result!!.url)
        assertEquals("$base/a", (result as PairResult).audioUrl)
    }

    @Test
    fun extractsStreamUrlsEachWay() {
        // The base extractor picks the video-only format and its audio format from the quality.
        assertPair(StreamExtractor(connectivity, http, "HD_720", null, NullResourceQuery(), ResponseHandler())
            .getResource("abc", "$base/watch?v=%s"))
        // player_response of a form body; LIVE takes the HLS manifest alone.
        val live = PlayerResponseExtractor(connectivity, http, "LIVE", null, NullResourceQuery(), ResponseHandler())
            .getResource("abc", "$base/info?v=%s")
        // The class is compared exactly rather than with is, so only a plain ExtractionResult
        // passes for LIVE.
        assertEquals(ExtractionResult::class.java, live!!.javaClass)
        assertEquals("$base/live.m3u8", live.url)
        // The API extractor posts the client context to its own URL.
        val options = ResourceOptions("$base/api", "k", "agent", "WEB", "2.0")
        // The pattern argument goes unused: the request is posted to the API URL from options,
        // with key k and the video id in the query.
        assertPair(ApiStreamExtractor(connectivity, http, "HD_720", null, NullResourceQuery(), options, ResponseHandler())
            .getResource("abc", "unused"))
        // The cipher extractor posts the pairs of the first page to the player URL and parses the reply.
        assertPair(CipherStreamExtractor(connectivity, http, "HD_720", null,
            RegexQueryParser("(?s)ytInitialPlayerResponse = (\\{.*\\});"), ServiceHolder("var (\\w+)=(\\w+);"),
            "$base/player", ResponseHandler()).getResource("abc", "$base/page?v=%s"))
    }

    @Test
    fun givesEmptyResultWhenNothingPlayable() {
        // HD's combined format answers 404: outside 200..298.
        val extractor = StreamExtractor(connectivity, http, "HD", null, NullResourceQuery(), ResponseHandler())
        // HD asks for the combined format, whose /missing URL answers 404. That is outside the
        // accepted range, so no stream is found.
        assertTrue(extractor.getResource("abc", "$base/watch?v=%s") is EmptyResourceGetter)
        // An empty reply.
        assertTrue(extractor.getResource("abc", "$base/missing?v=%s") is EmptyResourceGetter)
        // No network: no request goes out.
        requests.clear()
        // With no active network the extractor returns before sending anything, which the empty
        // request log confirms.
        shadowOf(extractor.connectivity.connectivityManager).setActiveNetworkInfo(null)
        assertTrue(extractor.getResource("abc", "$base/watch?v=%s") is EmptyResourceGetter)
        assertEquals(emptyList<String>(), requests)
    }
}
