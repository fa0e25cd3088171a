/*
 * Registers and removes location listeners with the location service on top of the base client. It
 * keeps one transport per listener key in listenerMap, which LocationClientConstants also reads.
 * In both registration and removal, whether hasFeature reports the checked feature picks between a
 * LocationCallbackParcel call and a legacy LocationUpdateRequest call. The op code passed is 1 for
 * registration and 2 for removal. getCurrentLocation does not use the map and hands the completion
 * source to the service through a TaskCompletionOp.
 */
package app.location;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the location service. listenerMap holds the transport of each registered listener by
 * its key: a StopCallbackTask (LastLocationOp) or a ConnectionStartCallback (requestLocationUpdates).
 */
public final class LocationRequestClient extends l4.BaseClient {
    /**
     * A plain HashMap guarded by synchronizing on itself; every access here and in
     * LocationClientConstants takes that lock.
     */
    public final Map<k4.i_2.a_2, Object> listenerMap = new HashMap<>();

    public LocationRequestClient(Context context, Looper looper, l4.d_2 settings, k4.d_2 callbacks, k4.l_2 failureListener) {
        super(context, looper, settings, callbacks, failureListener);
    }

    /**
     * The service answers through the status callback with the location it holds.
     */
    public final void getCurrentLocation(b5.e_2 request, h5.k_2 completionSource) {
        ((LocationServiceInterface) getService()).getLastLocationLegacy(request, new TaskCompletionOp(completionSource));
    }

    /**
     * Registers the owner's LocationCallback as LastLocationOp registers a listener: with the
     * feature a new transport replaces the key's old one, which the service drops; without it the
     * old transport is kept for the new holder and the legacy call is made.
     */
    public final void requestLocationUpdates(androidx.lifecycle.r_2 owner, LocationRequest request, h5.k_2 completionSource) {
        k4.i_2 listenerHolder = owner.getRequest();
        // The key comes from the holder the owner has now, so a later request with the same key
        // finds the earlier transport.
        k4.i_2.a_2 listenerKey = listenerHolder.c;
        // Checked once and used for both the transport choice and the service call, so the two
        // always agree.
        boolean newOptions = hasFeature(b5.r_2.e);
        synchronized (this.listenerMap) {
            // Entries under a key passed here must be ConnectionStartCallback, or this cast throws
            // ClassCastException.
            ConnectionStartCallback existing = (ConnectionStartCallback) this.listenerMap.get(listenerKey);
            ConnectionStartCallback transport;
            // Example: a second request for a key without the feature reuses the first transport,
            // points its owner at the new holder, and clears existing so no old transport is sent.
            if (existing != null && !newOptions) {
                existing.owner.setRequest(listenerHolder);
                transport = existing;
                existing = null;
            } else {
                // On a first request, or with the feature, a new transport replaces the entry,
                // while existing still holds the old one for the parcel.
                transport = new ConnectionStartCallback(owner);
                this.listenerMap.put(listenerKey, transport);
            }
            // The service call runs inside the lock, so a concurrent removeListener can't take
            // this key's entry out until the call has been made.
            LocationServiceInterface service = (LocationServiceInterface) getService();
            if (newOptions) {
                // The parcel carries op code 1, the old transport (null when there is none), the
                // new one, and the key's listenerKey.a() value.
                service.requestLocationUpdatesWithRequest(new LocationCallbackParcel(1, existing, transport, null, null, listenerKey.a()), request, new BooleanResultOp(null, completionSource));
            } else {
                LocationRequest.Builder builder = new LocationRequest.Builder(request);
                builder.c(null);
                service.removeLocationUpdatesLegacy(new LocationUpdateRequest(1, LocationRequestWrapper.create(builder.build()), null, transport, null, new ClearOp(completionSource, transport), listenerKey.a()));
            }
        }
    }

    /**
     * Removes the listener registered under key. The source completes with active once the service
     * has dropped its transport, or with FALSE when nothing is registered under the key.
     */
    public final void removeListener(k4.i_2.a_2 key, boolean active, h5.k_2 completionSource) {
        IBinder transport;
        synchronized (this.listenerMap) {
            // Removing inside the lock means two removals of one key can't both get the transport;
            // the second completes with FALSE.
            transport = (IBinder) this.listenerMap.remove(key);
        }
        if (transport == null) {
            completionSource.a(Boolean.FALSE);
            return;
        }
        LocationServiceInterface service = (LocationServiceInterface) getService();
        // The same feature check as in registration picks the parcel or the legacy form; both
        // carry op code 2 and the removed transport.
        if (hasFeature(b5.r_2.e)) {
            service.requestLocationUpdates(new LocationCallbackParcel(2, transport, null, null, null, null), new BooleanResultOp(active, completionSource));
        } else {
            service.removeLocationUpdatesLegacy(new LocationUpdateRequest(2, null, transport, null, null, new BooleanTaskOp(active, completionSource), null));
        }
    }
}
