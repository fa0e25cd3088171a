/*
 * Binder interface to the location service for geofences, location queries, injection, update
 * requests and removal, and mock-location control. Most calls report through an op object passed
 * in; every method that returns a value directly is marked deprecated.
 */
package app.location;

import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

public interface LocationServiceInterface extends IInterface {
    void addGeofences(b5.h_2 request, ReleaseOp releaseOp);

    @Deprecated
    l4.j_2 getCurrentLocationLegacy(b5.a_2 request, TaskCompletionOp taskCompletionOp);

    @Deprecated
    LocationAvailability getLastLocationForPackage(String packageName);

    @Deprecated
    void getLastLocationLegacy(b5.e_2 request, TaskCompletionOp taskCompletionOp);

    @Deprecated
    Location getLastLocation();

    void injectLocation(Location location, BooleanResultOp booleanResultOp);

    @Deprecated
    void removeLocationUpdatesLegacy(LocationUpdateRequest locationUpdateRequest);

    void removeUpdates(BooleanTaskOp booleanTaskOp);

    void requestLocationUpdates(LocationCallbackParcel locationCallbackParcel, BooleanResultOp booleanResultOp);

    /**
     * Unlike requestLocationUpdates, which takes only the callback parcel, this form also carries
     * a LocationRequest; both report through a BooleanResultOp.
     */
    void requestLocationUpdatesWithRequest(LocationCallbackParcel locationCallbackParcel, LocationRequest locationRequest, BooleanResultOp booleanResultOp);

    @Deprecated
    void setMockLocation(Location location);

    @Deprecated
    void setMockMode(boolean enabled);

    void setMockModeEnabled(boolean enabled, BooleanResultOp booleanResultOp);
}
