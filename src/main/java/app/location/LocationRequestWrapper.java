/*
 * Keeps a LocationRequest behind a private constructor, so instances come only from create; the
 * public final field is set once.
 */
package app.location;

import com.google.android.gms.location.LocationRequest;

/**
 * The LocationRequest a legacy update request carries.
 */
public final class LocationRequestWrapper {
    public final LocationRequest request;

    private LocationRequestWrapper(LocationRequest request) {
        this.request = request;
    }

    public static LocationRequestWrapper create(LocationRequest request) {
        return new LocationRequestWrapper(request);
    }
}
