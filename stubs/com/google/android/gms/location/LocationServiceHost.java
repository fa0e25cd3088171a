// Stand-in for Google Play services' location service, run in this process: keeps the
// registrations clients make, answers their calls, and hands the locations, availability and end
// of updates given on this machine (setLocation, setAvailability, stopUpdates) to the registered
// transports. The last location is the phone's: the newest its LocationManager knows.
// PendingIntent registrations are only recorded. Calls the location code does not make
// throw UnsupportedOperationException.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Parcel;

import app.location.BooleanResultOp;
import app.location.FusedLocationCallback;
import app.location.FusedLocationProxy;
import app.location.LocationCallbackParcel;
import app.location.LocationServiceInterface;
import app.location.LocationStatusResult;
import app.location.LocationUpdateRequest;
import app.location.ParcelUtil;
import app.location.ReleaseOp;
import app.location.ServiceProxy;
import app.location.TaskCompletionOp;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class LocationServiceHost implements LocationServiceInterface {
    // What a client registered: the request, the tag or listener id it came with, and the status
    // callback of a legacy update request (null otherwise).
    public static final class Registration {
        public final LocationRequest request;
        public final String tag;
        public final FusedLocationCallback callback;

        Registration(LocationRequest request, String tag, FusedLocationCallback callback) {
            this.request = request;
            this.tag = tag;
            this.callback = callback;
        }
    }

    public final Set<i4.d_2> features = new HashSet<>();
    // By transport binder or PendingIntent.
    public final Map<Object, Registration> registrations = new LinkedHashMap<>();
    public boolean mockMode;
    private final LocationManager locationManager;

    public LocationServiceHost(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public synchronized void setLocation(Location location) {
        for (Object target : new ArrayList<>(registrations.keySet())) {
            if (target instanceof b5.t_2) {
                ((b5.t_2) target).a(new LocationResult(Collections.singletonList(location)));
            } else if (target instanceof b5.w) {
                ((b5.w) target).a(location);
            }
        }
    }

    public synchronized void setAvailability(boolean available) {
        for (Object target : new ArrayList<>(registrations.keySet())) {
            if (target instanceof b5.t_2) {
                ((b5.t_2) target).b(new LocationAvailability(available));
            }
        }
    }

    // Ends every registration: a legacy one hears it through its status callback's flush code,
    // the others through their transport.
    public synchronized void stopUpdates() {
        Map<Object, Registration> ended = new LinkedHashMap<>(registrations);
        registrations.clear();
        for (Map.Entry<Object, Registration> entry : ended.entrySet()) {
            if (entry.getValue().callback != null) {
                new FusedLocationProxy(entry.getValue().callback.asBinder()).onFlushComplete();
            } else if (entry.getKey() instanceof b5.u_2) {
                ((b5.u_2) entry.getKey()).c();
            } else if (entry.getKey() instanceof b5.x_2) {
                ((b5.x_2) entry.getKey()).zze();
            }
        }
    }

    @Override
    public synchronized void requestLocationUpdatesWithRequest(LocationCallbackParcel parcel, LocationRequest request, BooleanResultOp op) {
        // The binder the new one replaces gets no more locations.
        if (parcel.callbackBinder != null) {
            registrations.remove(parcel.callbackBinder);
        }
        Object target = parcel.pendingIntent != null ? parcel.pendingIntent : parcel.listenerBinder;
        registrations.put(target, new Registration(request, parcel.packageName, null));
        r4.a_2.r(Status.p, op.value, op.callback);
    }

    // Without a request the call only removes the parcel's binder.
    @Override
    public synchronized void requestLocationUpdates(LocationCallbackParcel parcel, BooleanResultOp op) {
        registrations.remove(parcel.callbackBinder);
        r4.a_2.r(Status.p, op.value, op.callback);
    }

    // The legacy update call: operation 1 registers, 2 removes; the answer goes to its callback.
    @Override
    public synchronized void removeLocationUpdatesLegacy(LocationUpdateRequest update) {
        Object target = update.pendingIntent != null ? update.pendingIntent : update.listener != null ? update.listener : update.callback;
        if (update.operation == 1) {
            registrations.put(target, new Registration(update.request.request, update.tag, update.fusedCallback));
        } else {
            registrations.remove(target);
        }
        new FusedLocationProxy(update.fusedCallback.asBinder()).onLocationResult(new LocationStatusResult(Status.p));
    }

    @Override
    public synchronized void setMockModeEnabled(boolean enabled, BooleanResultOp op) {
        mockMode = enabled;
        r4.a_2.r(Status.p, op.value, op.callback);
    }

    @Override
    public synchronized void setMockMode(boolean enabled) {
        mockMode = enabled;
    }

    // Answers with the newest last known location of the phone's providers (null when none has
    // one), through the status callback's binder.
    @Override
    public synchronized void getLastLocationLegacy(b5.e_2 request, TaskCompletionOp op) {
        // The request is ignored, so no location is left out for its age, whereas Play services
        // leaves out a last location older than the request's maximum age.
        Location location = null;
        for (String provider : locationManager.getAllProviders()) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (location == null || known.getElapsedRealtimeNanos() > location.getElapsedRealtimeNanos())) {
                location = known;
            }
        }
        ServiceProxy proxy = new ServiceProxy(op.asBinder(), "com.google.android.gms.location.internal.ILocationStatusCallback");
        Parcel data = proxy.obtainRequestParcel();
        ParcelUtil.writeTypedObject(data, Status.p, 0);
        ParcelUtil.writeTypedObject(data, location, 0);
        proxy.transactOneWay(1, data);
    }

    @Override
    public IBinder asBinder() {
        // No binder stands for this service: asBinder gives null, where a Play services service
        // interface gives the binder it talks through.
        return null;
    }

    @Override
    public void addGeofences(b5.h_2 request, ReleaseOp releaseOp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public l4.j_2 getCurrentLocationLegacy(b5.a_2 request, TaskCompletionOp taskCompletionOp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public LocationAvailability getLastLocationForPackage(String packageName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Location getLastLocation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void injectLocation(Location location, BooleanResultOp op) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeUpdates(app.location.BooleanTaskOp op) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMockLocation(Location location) {
        throw new UnsupportedOperationException();
    }
}
