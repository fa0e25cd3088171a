/*
 * Tests the separate jobs ConnectionHelper's constructors set it up for: opening a probe
 * connection from a config entry, serializing telemetry events to bytes, reading NR fields from a
 * ServiceState with config regexes, and looking up a setting through SettingsCache. The last test
 * swaps in a stub content provider. Its query count and values live in the companion object, so
 * the test can read and change them.
 */
package network.telemetry

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.telephony.ServiceState
import device.DeviceSdk
import j8.ConfigEntry
import nrstate.NrStateRegexMatcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import i8.AppServiceLocator
import scheduling.ScheduledTaskLoader
import z4.AppContext
import z4.SettingsCache
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

@RunWith(RobolectricTestRunner::class)
class ConnectionHelperTest {

    @Test
    fun opensProbeConnectionOrNullForMalformedUrl() {
        val helper = ConnectionHelper(ConfigEntry("p1", "http://127.0.0.1:9/probe"))
        val connection = helper.openConnection()!!
        // The connection gets a 2-second connect timeout, a 1-second read timeout and identity
        // encoding. A URL without a scheme yields null instead.
        assertEquals("http://127.0.0.1:9/probe", connection.url.toString())
        assertEquals(2000, connection.connectTimeout)
        assertEquals(1000, connection.readTimeout)
        assertEquals("identity", connection.getRequestProperty("Accept-Encoding"))
        assertNull(ConnectionHelper(ConfigEntry("p2", "no scheme")).openConnection())
    }

    @Test
    fun serializesEventsEachFromAnEmptyBuffer() {
        val helper = ConnectionHelper()
        // Serializing a longer event first shows that the second result starts from an empty
        // buffer, with nothing left over.
        helper.serialize(TelemetryEvent("urn:first", "long value", 9, 9, byteArrayOf(9)))
        val expected = ByteArrayOutputStream()
        DataOutputStream(expected).run {
            // The expected layout is the id's bytes, two zero bytes, both longs as 8-byte
            // big-endian values, and then the raw payload.
            writeBytes("urn:x"); writeByte(0); writeByte(0); writeLong(1500); writeLong(7); write(byteArrayOf(1, 2))
        }
        assertArrayEquals(expected.toByteArray(), helper.serialize(TelemetryEvent("urn:x", null, 1500, 7, byteArrayOf(1, 2))))
    }

    @Test
    fun collectsNrFieldsWithConfigRegexes() {
        val state = object : ServiceState() {
            // The config regexes take CONNECTED from nrState, LTE from the radio technology text
            // and 2 from the frequency range.
            override fun toString() = "getRilDataRadioTechnology=14(LTE), [NRI{ nrState=CONNECTED }], mNrFrequencyRange=2"
        }
        state.state = ServiceState.STATE_IN_SERVICE
        val repository = AppServiceLocator(RuntimeEnvironment.getApplication()).getConfigRepository()
        val info = ConnectionHelper(repository, ScheduledTaskLoader(NrStateRegexMatcher(), DeviceSdk(35), null))
            .collectServiceState(state)
        assertEquals(ServiceState.STATE_IN_SERVICE, info.state)
        assertEquals(listOf("CONNECTED", "LTE", "2"), listOf(info.nrState, info.nrBearer, info.nrFrequencyRange))
    }

    class Settings : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor {
            // Each query is counted, and a row comes back only when the looked-up name has a
            // value.
            queries++
            return MatrixCursor(arrayOf("name", "value")).apply { values[args!![0]]?.let { addRow(arrayOf(args[0], it)) } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun cachesSettingsUntilObserverInvalidates() {
        // The cache is static, so it is cleared first to keep values from another test out.
        SettingsCache.stringCache = null
        Robolectric.setupContentProvider(Settings::class.java, SettingsCache.CONTENT_URI.authority)
        val app = RuntimeEnvironment.getApplication()
        val known = ConnectionHelper(AppContext(app), "known")
        val missing = ConnectionHelper(AppContext(app), "missing")
        values["known"] = "1"
        assertEquals(listOf("1", "1", null, null), listOf(known.lookupSetting(), known.lookupSetting(),
            missing.lookupSetting(), missing.lookupSetting()))
        // Both the found value and the missing one are cached, so four lookups cost only two
        // queries.
        assertEquals(2, queries)
        values["known"] = "2"
        // The change notification invalidates the cache, so the next lookup queries again and sees
        // 2.
        app.contentResolver.notifyChange(SettingsCache.CONTENT_URI, null)
        assertEquals("2", known.lookupSetting())
        assertEquals(3, queries)
    }

    companion object {
        val values = HashMap<String, String>()
        var queries = 0
    }
}
