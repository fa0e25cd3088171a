/*
 * Round-trips the location parcelables through a real Parcel and checks LocationRequestInternal's
 * equality, hashing, toString and the immutable list it keeps. LocationCallbackParcel keeps its
 * tag only at some SDK levels, so the test changes Build.VERSION.SDK_INT for one copy and restores
 * it afterwards. The list tests check the java.util.List contract for views, copies and refused
 * changes.
 */
package app.location

import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.Status
import i4.d_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
class LocationParcelsTest {
    /**
     * Writes, rewinds to position 0 and reads back with the creator, then recycles the parcel.
     */
    private fun <T> copy(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun request(clientId: Int, tag: String?, list: List<Any?>, child: LocationRequestInternal? = null) =
        LocationRequestInternal(1, clientId, "a.b", tag, "f", 100, list, child)

    @Test
    fun callbackParcelAndStatusResultSurviveTheirParcel() {
        val binder = Binder()
        val intent = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, Intent("u"), PendingIntent.FLAG_IMMUTABLE)
        val parcel = copy(LocationCallbackParcel(3, binder, null, intent, "tag", "id"), LocationCallbackParcel.CREATOR)
        // The same Binder object comes back because Robolectric's parcel keeps binders in-process.
        assertTrue(parcel.requestId == 3 && parcel.callbackBinder === binder && parcel.listenerBinder == null)
        // At the default test SDK level the tag is not kept.
        assertTrue(parcel.pendingIntent == intent && parcel.tag == null && parcel.packageName == "id")
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every test, so it is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            assertEquals("tag", copy(LocationCallbackParcel(1, null, null, null, "tag", null), LocationCallbackParcel.CREATOR).tag)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(8, copy(LocationStatusResult(Status(8)), LocationStatusResult.CREATOR).status.statusCode)
    }

    @Test
    fun requestInternalSurvivesItsParcelAndComparesAsCommented() {
        val features = listOf(d_2("a", 1), d_2("b", 2))
        val request = request(7, "a.b.x", features, request(2, null, emptyList()))
        // The nested child request must survive the parcel as well for equality to hold.
        assertEquals(request, copy(request, LocationRequestInternal.CREATOR))
        // clientId is compared but not hashed.
        assertNotEquals(request, request(8, "a.b.x", features))
        assertEquals(request.hashCode(), request(8, "a.b.x", features).hashCode())
        // A tag that begins with the package "a.b" is printed as its remaining ".x". The last part
        // is "f".hashCode() in hex: 102 is printed as 66.
        assertEquals("1/a.b[.x]/" + Integer.toHexString("f".hashCode()), request.toString())
        assertEquals("1/a.b[q]/66", request(2, "q", emptyList()).toString())
        val nullElement = runCatching { request(2, null, listOf("x", null)) }.exceptionOrNull()
        // A null element is refused with an exception naming its index.
        assertEquals("at index 1", (nullElement as NullPointerException).message)
    }

    @Test
    fun immutableListAnswersAsListDoesAndRefusesChanges() {
        val source = mutableListOf("a", "b", "c", "d")
        // The list is copied on construction, so the later change to source is not seen.
        val list = request(2, null, source).locations
        source[0] = "z"
        assertEquals(listOf("a", "b", "c", "d"), list)
        assertTrue(runCatching { list[4] }.exceptionOrNull() is IndexOutOfBoundsException)
        val sub = list.subList(1, 3)
        assertEquals(listOf("b", "c"), sub)
        assertEquals(LinkedList(listOf("b", "c")), sub)
        assertEquals(listOf("c"), sub.subList(1, 2))
        // A full-range subList returns the list itself, and an empty range returns the shared
        // EMPTY list.
        assertSame(list, list.subList(0, 4))
        assertSame(RegularImmutableList.EMPTY, list.subList(2, 2))
        // Views compare and hash as any List with the same elements would.
        assertEquals(listOf("b", "c").hashCode(), sub.hashCode())
        assertEquals(2, list.indexOf("c"))
        assertEquals(-1, list.indexOf(null))
        assertArrayEquals(arrayOf("b", "c"), sub.toArray(arrayOf<String>()))
        // toArray into a longer array puts null right after the last element and leaves the rest
        // untouched.
        assertArrayEquals(arrayOf("b", "c", null, "x"), sub.toArray(arrayOf<Any?>("x", "x", "x", "x")))
        // A partial view is copied into a list of its own.
        val copied = request(2, null, sub).locations
        assertTrue(copied is RegularImmutableList && copied == sub)
        val iterator = list.listIterator(1)
        assertEquals("b", iterator.next())
        // After next returns "b", previous returns the same element again, as ListIterator
        // requires.
        assertEquals("b", iterator.previous())
        for (change in listOf({ list.add("e") }, { list.set(0, "e") }, { iterator.remove() }, { list.clear() })) {
            assertTrue(runCatching(change).exceptionOrNull() is UnsupportedOperationException)
        }
    }
}
