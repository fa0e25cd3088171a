/*
 * Decides whether a Facebook stream is live by downloading its whole manifest through the given
 * HTTP data source and searching the text. Any read failure gives false, and the source is always
 * closed afterwards.
 */
package datasource

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException

/**
 * Facebook streams are DASH: a live one has a dynamic manifest, which is read to tell.
 */
class FacebookDataSource(
    private val httpDataSource: HttpDataSource,
    httpDataSourceFactory: HttpDataSource.Factory
) : ExoPlayerDataSource {

    /**
     * A manifest that cannot be read counts as not live.
     */
    override fun isLive(url: String): Boolean = try {
        // open has to come first, because read and close act on the spec opened here.
        httpDataSource.open(DataSpec(Uri.parse(url)))
        val manifest = StringBuilder()
        val buffer = ByteArray(4096)
        while (true) {
            val read = httpDataSource.read(buffer, 0, buffer.size)
            // A negative count means end of input and ends the manifest.
            if (read < 0) break
            manifest.append(String(buffer, 0, read, Charsets.UTF_8))
        }
        // Matches the DASH attribute type="dynamic"; a static manifest gives false.
        manifest.contains("type=\"dynamic\"")
    } catch (e: IOException) {
        false
    } finally {
        // Runs on every path, including after a failed open.
        httpDataSource.close()
    }
}
