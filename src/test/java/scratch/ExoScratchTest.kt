package scratch

import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSystemClock
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class ExoScratchTest {
    @Test
    fun plays() {
        val bytes = javaClass.getResourceAsStream("/video.mp4")!!.readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) } }
        server.start()
        ShadowMediaCodec.addDecoder("avc.decoder", ShadowMediaCodec.CodecConfig(100_000, 100_000) { i, o -> o.put(i) })
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 32, 32))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        val thread = HandlerThread("p").apply { start() }
        val first = AtomicBoolean(false); val ended = AtomicBoolean(false)
        Handler(thread.looper).post {
            val p = SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()).setLooper(thread.looper).build()
            p.setVideoSurface(Surface(SurfaceTexture(0)))
            p.addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() { println("FIRST FRAME"); first.set(true) }
                override fun onPlaybackStateChanged(state: Int) { println("STATE $state pos=${p.currentPosition}"); if (state == Player.STATE_ENDED) ended.set(true) }
                override fun onPlayerError(error: ExoPlaybackException) { println("ERR $error"); error.printStackTrace(); ended.set(true) }
            })
            p.setMediaSource(ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()).createMediaSource(MediaItem.fromUri("http://127.0.0.1:${server.address.port}/v.mp4")))
            p.prepare(); p.playWhenReady = true
        }
        val start = System.currentTimeMillis()
        while (!ended.get() && System.currentTimeMillis() - start < 20000) { ShadowSystemClock.advanceBy(Duration.ofMillis(10)); Thread.sleep(2) }
        println("first=${first.get()} ended=${ended.get()}")
        server.stop(0)
    }
}
