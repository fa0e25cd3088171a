/*
 * Holds two untyped slots, target and handler, whose meaning depends on the constructor used, and
 * each method casts them to the types it needs. With a config repository and an exception logger
 * it creates HandlerThreads that report uncaught exceptions. With no arguments it keeps a map and
 * hands out a cached read-only snapshot of it. With a pending intent and a location request,
 * passed through the generic constructor, it submits location updates to a location client, and
 * bind fills it with a card view and its text view. A method called on an instance built for
 * another role fails with a ClassCastException.
 */
package location.request

import android.app.PendingIntent
import android.os.HandlerThread
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import a7.ViewBinder
import b5.r_2
import com.google.android.gms.location.LocationRequest
import h5.TaskCompletionSource
import i8.UncaughtExceptionLogger
import j4.a_2
import k4.o_2
import repository.ConfigRepository
import meteor.test.and.grade.internet.connection.speed.R
import app.location.BooleanResultOp
import app.location.BooleanTaskOp
import app.location.LocationCallbackParcel
import app.location.LocationClientConstants
import app.location.LocationRequestClient
import app.location.LocationRequestWrapper
import app.location.LocationServiceInterface
import app.location.LocationUpdateRequest
import java.util.Collections

class LocationUpdateRequester : o_2 {
    val target: Any?
    var handler: Any? = null

    constructor(target: Any?, handler: Any?) {
        this.target = target
        this.handler = handler
    }

    constructor(configRepository: ConfigRepository, loggingExceptionHandler: UncaughtExceptionLogger) {
        target = configRepository
        handler = loggingExceptionHandler
    }

    constructor() {
        target = HashMap<Any?, Any?>()
    }

    fun createThread(name: String): HandlerThread {
        val handlerThread: HandlerThread = HandlerThread(name)
        // The handler slot must hold an UncaughtExceptionLogger or null; null leaves the thread on
        // the default uncaught-exception handling.
        handlerThread.uncaughtExceptionHandler = handler as UncaughtExceptionLogger?
        return handlerThread
    }

    /**
     * Synchronized so that concurrent first calls build only one copy. The snapshot is taken once,
     * so later writes to the target map never show up in it.
     */
    @Synchronized
    fun getSnapshot(): Map<*, *> {
        if (handler as Map<*, *>? == null) {
            val hashMap: Map<Any?, Any?> = Collections.unmodifiableMap<Any?, Any?>(HashMap<Any?, Any?>(target as MutableMap<out Any?, out Any?>))
            handler = hashMap
            return hashMap
        }
        return handler as Map<*, *>
    }


    /**
     * Expects target to be a PendingIntent and handler a LocationRequest. The completion source is
     * passed into the result op so the service call can complete the caller's task.
     */
    override fun d(apiClient: a_2.e_2, taskCompletion: Any?) {
        var completionSource: TaskCompletionSource<*>?
        val pendingIntent: PendingIntent = target as PendingIntent
        val locationRequest: LocationRequest = handler as LocationRequest
        val locationClient: LocationRequestClient = apiClient as LocationRequestClient
        completionSource = taskCompletion as TaskCompletionSource<*>?
        val clientKey = LocationClientConstants.CLIENT_KEY
        // Clients reporting the r_2.e feature take the request directly, with the pending intent
        // inside a callback parcel. Other clients get a rebuilt request wrapped in the legacy
        // update object.
        if (locationClient.hasFeature(r_2.e)) {
            (locationClient.getService() as LocationServiceInterface).requestLocationUpdatesWithRequest(
                LocationCallbackParcel(3, null, null, pendingIntent, null, null),
                locationRequest,
                BooleanResultOp(null, completionSource))
        } else {
            val locationServiceInterface: LocationServiceInterface = locationClient.getService() as LocationServiceInterface
            // The builder works from a copy, so the caller's LocationRequest is not modified by
            // the change below.
            val builder: LocationRequest.Builder = LocationRequest.Builder(locationRequest)
            builder.c(null)
            val request: LocationRequest = builder.build()
            val wrapper: LocationRequestWrapper = LocationRequestWrapper.create(request)
            // The tag comes from the intent's hash code; for example, a hash of 4096 gives
            // "PendingIntent@4096".
            val updateRequest: LocationUpdateRequest = LocationUpdateRequest(
                1,
                wrapper,
                null,
                null,
                pendingIntent,
                BooleanTaskOp(null, completionSource),
                "PendingIntent@" + pendingIntent.hashCode()
            )
            locationServiceInterface.removeLocationUpdatesLegacy(updateRequest)
        }
    }

    companion object {
        @JvmStatic
        fun bind(view: View): LocationUpdateRequester {
            // Throws a NullPointerException naming the missing resource when the text view is
            // absent. Otherwise the root view is cast to CardView, so bind only fits a card
            // layout.
            val findRequiredView = ViewBinder.findChildViewById(view, R.id.locationDisabledTextView)
            if (findRequiredView == null) {
                val resourceName = view.getResources().getResourceName(R.id.locationDisabledTextView)
                throw NullPointerException("Missing required view with ID: $resourceName")
            } else {
                return LocationUpdateRequester(
                    view as CardView,
                    findRequiredView as TextView
                )
            }
        }
    }
}
