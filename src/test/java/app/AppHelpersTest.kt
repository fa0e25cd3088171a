/*
 * Three unrelated checks under Robolectric. ListLoader is checked in strict and safe modes,
 * KeyValueBinderProxy writing a payload or none through a local Binder, and WifiConnectionTimer's
 * phase durations and reset.
 */
package app

import android.os.Binder
import android.os.Parcel
import app.data.store.WifiConnectionTimer
import app.loader.ListLoader
import app.store.binder.KeyValueBinderProxy
import app.store.binder.RemoteClient
import app.store.binder.RemoteServiceProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.Payload
import task.ResultSink
import y2.ListReader.ListReadException
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppHelpersTest {

    @Test
    fun loadsListOrFailsForMissingFile() {
        // Written with a trailing newline and deleted when the JVM exits.
        val file = File.createTempFile("list", ".txt").apply { writeText("a\nb\n"); deleteOnExit() }
        assertEquals(listOf("a", "b"), ListLoader().loadList(file.path, false, false))
        val missing = file.path + ".missing"
        // verbose only adds logging; strict mode still throws.
        assertThrows(ListReadException::class.java) { ListLoader().loadList(missing, false, true) }
        assertEquals(emptyList<String>(), ListLoader().loadList(missing, true, false))
    }

    @Test
    fun writesPayloadOneWayAndGivesSinkNull() {
        val seen = ArrayList<Any?>()
        // The Binder is local, so its onTransact records each call in-process: code, flags, reply,
        // presence marker and string.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("kv.service")
                // 1 means a string follows, 0 means none, as the assertion below shows.
                val present = data.readInt()
                seen.addAll(listOf(code, flags, reply, present, if (present == 1) data.readString() else null))
                return true
            }
        }
        val client = RemoteClient(RemoteServiceProxy(service, "kv.service"))
        val sink = object : ResultSink<Any?> {
            override fun setResult(result: Any?) { seen.add("result:$result") }
        }
        val payload = object : Payload {
            override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString("key=value")
        }
        KeyValueBinderProxy(payload).write(client, sink)
        KeyValueBinderProxy(null as Payload?).write(client, sink)
        // Each write shows code 1, flags 1 (one-way), a null reply, the presence marker and the
        // string, then the sink gets null; the null payload writes marker 0 and no string.
        assertEquals(listOf(1, 1, null, 1, "key=value", "result:null", 1, 1, null, 0, null, "result:null"), seen)
    }

    @Test
    fun timesWifiPhasesAndResetsOnDisconnect() {
        val timer = WifiConnectionTimer()
        timer.onStateChanged(100, "AUTHENTICATING", "CONNECTING")
        timer.onStateChanged(250, "OBTAINING_IPADDR", "CONNECTING")
        timer.onStateChanged(550, "CONNECTED", "CONNECTED")
        // 250 - 100 gives 150 ms of authentication, and 550 - 250 gives 300 ms of address setup.
        assertEquals(listOf(150L, 300L), listOf(timer.authDuration, timer.ipAddrDuration))
        // A disconnect clears both durations back to null.
        timer.onStateChanged(600, "DISCONNECTED", "DISCONNECTED")
        assertNull(timer.authDuration)
        assertNull(timer.ipAddrDuration)
    }
}
