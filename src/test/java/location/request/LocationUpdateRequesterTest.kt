/*
 * Tests the roles LocationUpdateRequester's constructors give it: requesting location updates for
 * a PendingIntent through a client, binding the location-disabled card's views, and holding a map
 * whose snapshot is copied once and making threads. The first test drives a LocationServiceHost
 * that records each registration by intent, so the request that was handed over can be inspected.
 */
package location.request

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.location.LocationClientFactory
import app.location.LocationRequestClient
import b5.r_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServiceHost
import h5.k_2
import i8.UncaughtExceptionLogger
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import i8.AppServiceLocator

@RunWith(RobolectricTestRunner::class)
class LocationUpdateRequesterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun requestsUpdatesWithPendingIntentThroughTheFeatureOrTheLegacyCall() {
        val host = LocationServiceHost(null)
        val client = LocationClientFactory().b(app, Looper.getMainLooper(), l4.d_2(host), null, null, null) as LocationRequestClient
        val intent = PendingIntent.getBroadcast(app, 0, Intent("updates"), PendingIntent.FLAG_IMMUTABLE)
        val request = LocationRequest(1000, "t")
        // With r_2.e among the host's features, the request goes over unchanged, and the
        // registration holds the very same LocationRequest object.
        host.features.add(r_2.e)
        val direct = k_2<Any?>()
        LocationUpdateRequester(intent, request).d(client, direct)
        assertSame(request, host.registrations[intent]!!.request)
        assertTrue(direct.a.isSuccessful)

        // Without that feature, the legacy call is used. The registration is tagged
        // "PendingIntent@" plus the intent's hash code, and the request itself carries no tag.
        host.features.clear()
        host.registrations.clear()
        val legacy = k_2<Any?>()
        LocationUpdateRequester(intent, request).d(client, legacy)
        val registration = host.registrations[intent]!!
        assertEquals("PendingIntent@" + intent.hashCode(), registration.tag)
        assertNull(registration.request.tag)
        assertTrue(legacy.a.isSuccessful)
    }

    @Test
    fun bindGivesTheCardAndItsTextViewOrNamesTheMissingView() {
        val card = LayoutInflater.from(app).inflate(R.layout.location_disabled_card, null)
        val bound = LocationUpdateRequester.bind(card)
        assertSame(card, bound.target)
        assertEquals(R.id.locationDisabledTextView, (bound.handler as TextView).id)
        try {
            // A plain CardView lacks the text view, so bind throws a NullPointerException naming
            // the missing ID.
            LocationUpdateRequester.bind(CardView(app))
            fail()
        } catch (e: NullPointerException) {
            assertEquals("Missing required view with ID: " + app.packageName + ":id/locationDisabledTextView", e.message)
        }
    }

    @Test
    fun snapshotIsCopiedOnceAndThreadsGetTheLogger() {
        val requester = LocationUpdateRequester()
        @Suppress("UNCHECKED_CAST")
        val target = requester.target as MutableMap<Any?, Any?>
        target["a"] = 1
        val snapshot = requester.getSnapshot()
        // The map is copied at the first getSnapshot call. The later entry is not in the copy, the
        // same copy is returned again, and the copy rejects writes.
        target["b"] = 2
        assertSame(snapshot, requester.getSnapshot())
        assertEquals(mapOf("a" to 1), snapshot)
        assertFalse(runCatching { (snapshot as MutableMap<Any?, Any?>)["c"] = 3 }.isSuccess)

        val logger = UncaughtExceptionLogger()
        assertSame(logger, LocationUpdateRequester(AppServiceLocator(RuntimeEnvironment.getApplication()).getConfigRepository(), logger).createThread("n").uncaughtExceptionHandler)
        val plain = LocationUpdateRequester().createThread("p")
        // With no logger given, no handler is set on the thread, so Java falls back to the
        // thread's group as its handler.
        assertSame(plain.threadGroup, plain.uncaughtExceptionHandler)
    }
}
