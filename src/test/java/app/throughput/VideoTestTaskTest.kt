/*
 * Plays a short MP4 through VideoTestTask under Robolectric and checks the measurement or error
 * that it reports. The file is served from a local HttpServer, and a pass-through H.264 decoder is
 * installed so the player can decode and render frames. runTask builds the task with real
 * collaborators, a single VideoBinding for the given URL and fixed adaptive settings. It records
 * results and errors into lists shared across runs. It runs execute on its own thread while the
 * test thread advances Robolectric's clock and drains the main looper. One test checks a full
 * measurement; the other runs three failing tasks in a row and checks that each reports only an
 * error.
 */
package app.throughput

import location.request.LocationUpdateRequester
import network.ThreadTrafficTagger
import android.Manifest
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import app.factory.TestFactory
import app.job.JobIdFactory
import app.location.ExoPlayerEventListenerFactory
import testevents.TestEvents
import app.versioncheck.jobs.DefaultHttpDataSourceFactoryProvider
import app.versioncheck.jobs.ExoPlayerVersionChecker
import app.versioncheck.jobs.VideoListenerProvider
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.sun.net.httpserver.HttpServer
import config.AdaptiveConfig
import datetime.DateTimeRepository
import dependencies.DependenciesChecker
import device.DeviceSdk
import livecheck.LiveVideoCheckerFactory
import mapper.VideoMeasurementResultMapper
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import remoteurl.RemoteUrlResponseMapper
import repository.SharedJobDataRepository
import task.ResultReporter
import task.ScheduleJobConfig
import task.TestTaskConfig
import versions.DependencyVersion
import videotest.VideoBinding
import videotest.VideoConfig
import java.net.InetSocketAddress
import java.time.Duration

/** The device's H.264 decoder: Robolectric's codec hands each sample on as the decoded frame. */
fun addPassThroughDecoder() {
    // Each buffer holds at most 65536 bytes, and the lambda copies input to output unchanged, so
    // every compressed sample comes out as a frame.
    ShadowMediaCodec.addDecoder("avc.decoder", ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
    // Listing the codec makes decoder selection find it for AVC at 32x32 in the flexible YUV420
    // colour format.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
}

@RunWith(RobolectricTestRunner::class)
class VideoTestTaskTest {

    // 2 s of 32x32 H.264 (baseline, 10 fps) in MP4, made with ffmpeg.
    private val video = javaClass.getResourceAsStream("/video.mp4")!!.readBytes()
    /**
     * Port 0 lets the system choose a free port, which the tests read from address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<TestEvents>()
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        // HEAD gets only headers, with length -1; any other method gets the whole file with its
        // exact length. A path outside this context, such as /missing.mp4, gets the server's
        // default 404.
        server.createContext("/video.mp4") { exchange ->
            val head = exchange.requestMethod == "HEAD"
            exchange.sendResponseHeaders(200, if (head) -1 else video.size.toLong())
            exchange.responseBody.use { if (!head) it.write(video) }
        }
        server.start()
        // Without this permission the task could not read the network state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        addPassThroughDecoder()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun runTask(resource: String) {
        val checker = DependenciesChecker()
        val task = VideoTestTask(
            TestFactory(app, ThreadTrafficTagger(DeviceSdk()), LocationUpdateRequester()), VideoMeasurementResultMapper(), DateTimeRepository(), SharedJobDataRepository(), JobIdFactory(),
            DeviceSdk(), null, ExoPlayerVersionChecker(), VideoListenerProvider(ExoPlayerVersionChecker()),
            ExoPlayerEventListenerFactory(), DefaultHttpDataSourceFactoryProvider(), RemoteUrlResponseMapper(),
            LiveVideoCheckerFactory(DefaultHttpDataSource.Factory()), null, checker, DependencyVersion(checker)
        )
        // Fixed adaptive settings shared by every run; the tests depend only on the task being
        // able to play the one binding.
        val adaptive = AdaptiveConfig(10000, 25000, 25000, 0.7f, 1_000_000, 2000, 0, 1_000_000, 100_000, 300_000, 1_000_000,
            2_000_000, 2_000_000, 2_000_000, 2_000_000, 5000, 0, 20000, false, 0.97f, 1.03f)
        task.jobConfig = ScheduleJobConfig(TestTaskConfig(VideoConfig(
            listOf(VideoBinding(100, "CDN", resource, "HD", null, -1)), adaptive, 10_000, 60_000, 60_000, 60_000, 60_000, 60_000,
            false, 15000, 50000, 2500, 5000, 0, null, "", "", "", null, null)))
        task.resultReporter = object : ResultReporter {
            override fun onTestProgress(type: String, progress: TestEvents) {}
            override fun onTestResult(type: String, result: TestEvents) { results += result }
            override fun onTestError(type: String, error: String) { errors += error }
        }
        // execute blocks until the task ends, so it runs on a worker thread while this thread
        // drives the clock.
        val thread = Thread { task.execute(1L, "task", "", true) }.apply { start() }
        // ExoPlayer's threads wait on Robolectric's clock: move it on while the task runs.
        val deadline = System.currentTimeMillis() + 60_000
        // Each pass moves the clock on 10 ms, runs pending main-looper work and sleeps 2 ms of
        // real time, for at most 60 s of wall time.
        while (thread.isAlive && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        // A task still running after the deadline fails the test here.
        assertTrue("the task ended", !thread.isAlive)
    }

    @Test
    fun playsVideoAndReportsMeasurement() {
        runTask("http://127.0.0.1:${server.address.port}/video.mp4")
        assertEquals(emptyList<String>(), errors)
        val result = results.single() as TestEvents.TestEventsWithDetails
        assertEquals("VIDEO", result.type)
        assertTrue(result.isComplete)
        assertTrue(result.timeToFirstFrame >= 0)
        // The downloaded byte count equals the served file size, so the file was fetched in full.
        assertEquals(video.size.toLong(), result.downloadedBytes)
        assertEquals("127.0.0.1", result.ip)
        assertEquals("video/avc", result.mime)
        assertEquals(32, result.videoWidth)
        assertTrue(result.renderedFrames > 0)
        assertEquals("2.14.2", result.exoPlayerVersion)
        // DASH and HLS are both reported as available.
        assertTrue(result.dashAvailable && result.hlsAvailable)
    }

    @Test
    fun reportsLastPlayerErrorWhenNothingPlays() {
        // An empty URL fails at once as EMPTY_URL.
        runTask("")
        // The player's own error: the stream is not there.
        runTask("http://127.0.0.1:${server.address.port}/missing.mp4")
        // The test relies on a fresh TestFactory reaching the same ConnectivityManager the task
        // uses. With no active network, the next run reports NO_CONNECTION.
        shadowOf(TestFactory(app, ThreadTrafficTagger(DeviceSdk()), LocationUpdateRequester()).connectivityInfo.connectivityManager).setActiveNetworkInfo(null)
        runTask("http://127.0.0.1:${server.address.port}/video.mp4")
        // errors keeps the order of the three runs, and none of them produced a result.
        assertEquals(listOf("EMPTY_URL", "SOURCE_ERROR", "NO_CONNECTION"), errors)
        assertEquals(emptyList<TestEvents>(), results)
    }
}
