/*
 * Drives the location client against LocationServiceHost, which wraps Robolectric's
 * LocationManager. Ops register listeners through LocationRequestClient, which keeps one transport
 * per listener key in listenerMap. Updates posted by the host arrive only after the main looper is
 * idled. When the host stops updates, the owning connection unregisters itself through the client.
 * Whether r_2.e or r_2.c is in host.features selects which of two service calls an op uses.
 */
package app.location

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import b5.f_2
import b5.g_2
import b5.r_2
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServiceHost
import h5.k_2
import k4.i_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class LocationClientTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    private val host = LocationServiceHost(manager)
    private val looper = Looper.getMainLooper()
    private val location = Location("gps").apply { latitude = 1.5 }
    /**
     * Counts each call to a, so delivered updates can be counted.
     */
    private val updates = object : g_2 { var count = 0; override fun a() { count++ } }

    /**
     * Passing null for the service makes the client's requests throw; the fetcher test relies on
     * this.
     */
    private fun client(service: LocationServiceHost? = host) = LocationClientFactory()
        .b(RuntimeEnvironment.getApplication(), looper, l4.d_2(service), null, null, null) as LocationRequestClient

    private fun api(client: LocationRequestClient) = j4.e_2(LocationClientConstants.CLIENT_KEY, client)

    /**
     * The removal callback forwards to client.removeListener, which is how a stopped registration
     * leaves listenerMap.
     */
    private fun connection(client: LocationRequestClient, holder: i_2) =
        ConnectionHolder(LocationClientConstants(client), holder) { c, key, active, source -> c.removeListener(key, active, source) }

    @Test
    fun lastLocationOpRegistersDeliversAndUnregistersWhenStopped() {
        // Adding r_2.e makes registration take the feature path; the next test leaves it out.
        host.features.add(r_2.e)
        val client = client()
        val holder = i_2(looper, updates, "g_2")
        // The key is read up front because holder.c is cleared once the registration ends.
        val key = holder.c
        val connection = connection(client, holder)
        val done = k_2<Any?>()
        LastLocationOp(connection, LocationRequest(1000, "t")).d(client, done)
        assertTrue(done.a.isSuccessful)
        // The host records the registration under the transport held for this key, tagged with the
        // key's a().
        assertEquals(key.a(), host.registrations[client.listenerMap[key]]!!.tag)
        host.setLocation(location)
        // Delivery is posted to the main looper, so nothing arrives until it is idled.
        idleMainLooper()
        assertEquals(1, updates.count)
        // The service ends it: zze, then the owner unregisters itself through the client.
        host.stopUpdates()
        idleMainLooper()
        assertTrue(!connection.active && holder.c == null && client.listenerMap.isEmpty())
    }

    @Test
    fun legacyRegistrationReusesTransportAndStopsThroughFlush() {
        val client = client()
        val first = i_2(looper, updates, "g_2")
        val key = first.c
        val connection = connection(client, first)
        val done = k_2<Any?>()
        LastLocationOp(connection, LocationRequest(1000, "t")).d(client, done)
        // Answered through the binder and LocationStatusResult's parcel, with a copy of the request.
        assertTrue(done.a.isSuccessful)
        val transport = client.listenerMap[key]
        // On this path the host receives a copy of the request without its tag.
        assertNull(host.registrations[transport]!!.request.tag)
        val second = i_2(looper, updates, "g_2")
        LastLocationOp(ConnectionHolder(LocationClientConstants(client), second) { _, _, _, _ -> }, LocationRequest(500, null))
            .d(client, k_2<Any?>())
        // A second registration on the same key reuses the transport and takes over the
        // connection, and the first holder is cleared.
        assertTrue(client.listenerMap[key] === transport && connection.request === second && first.c == null)
        host.stopUpdates()
        idleMainLooper()
        // Stopping ends the reused registration, so the second holder is cleared and the map
        // empties.
        assertTrue(client.listenerMap.isEmpty() && second.c == null)
    }

    @Test
    fun locationUpdatesOpDeliversResultsAndAvailabilityAndListenerOpRemoves() {
        host.features.add(r_2.e)
        val client = client()
        val heard = mutableListOf<Any>()
        val listener = object : f_2() {
            override fun onLocationResult(result: LocationResult) { heard += result }
            override fun onLocationAvailability(availability: LocationAvailability) { heard += availability }
        }
        val holder = i_2(looper, listener, f_2::class.java.simpleName)
        val request = LocationUpdatesOp(api(client), holder, LocationRequest(1000, null))
        request.execute(client)
        assertSame(Status.p, request.status)
        host.setLocation(location)
        host.setAvailability(false)
        idleMainLooper()
        // Results and availability arrive in the order the host sent them.
        assertEquals(listOf(location), (heard[0] as LocationResult).locations)
        assertFalse((heard[1] as LocationAvailability).available)
        // Stopped by the service: the owner drops the listener.
        host.stopUpdates()
        idleMainLooper()
        assertNull(holder.c)
        // Removing a listener whose holder was already cleared still succeeds and leaves no entry.
        val removal = ListenerOp(api(client), listener)
        removal.execute(client)
        assertSame(Status.p, removal.status)
        assertTrue(client.listenerMap.isEmpty())
    }

    @Test
    fun lastLocationFetcherGivesTheHeldLocationOrNull() {
        val fetcher = LastLocationFetcher()
        // Without a last known location on the manager, the fetcher gives null.
        assertNull(fetcher.fetchLastLocation(api(client())))
        shadowOf(manager).setLastKnownLocation("gps", location)
        assertEquals(location, fetcher.fetchLastLocation(api(client())))
        // No service: the request throws.
        assertNull(fetcher.fetchLastLocation(api(client(null))))
        // An interrupt does not end the wait early, and is restored afterwards.
        Thread.currentThread().interrupt()
        assertEquals(location, fetcher.fetchLastLocation(api(client())))
        // Thread.interrupted also clears the flag, so the restored interrupt does not leak into
        // other tests.
        assertTrue(Thread.interrupted())
    }

    @Test
    fun setMockModeUsesTheFeatureCallOrTheOlderOne() {
        val older = k_2<Any?>()
        // Without r_2.c the older call sets mock mode and still completes the task.
        SetMockModeOp(true).d(client(), older)
        assertTrue(host.mockMode && older.a.isSuccessful)
        host.features.add(r_2.c)
        val withFeature = k_2<Any?>()
        SetMockModeOp(false).d(client(), withFeature)
        assertTrue(!host.mockMode && withFeature.a.isSuccessful)
    }
}
