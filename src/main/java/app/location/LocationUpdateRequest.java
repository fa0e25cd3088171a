/*
 * Holds every argument of one legacy location update call as public final fields, set once by the
 * constructor: the operation code, the wrapped request, the three possible targets, the callback
 * the service answers through, and a tag. It has no logic of its own, so the code that reads it
 * decides which target to use.
 */
package app.location;

import android.app.PendingIntent;
import android.os.IBinder;

/**
 * A legacy update call to the location service: operation 1 registers, 2 removes. The target is
 * the listener transport, the callback transport or the PendingIntent, whichever is set; the
 * service answers through fusedCallback.
 */
public final class LocationUpdateRequest {
    public final int operation;
    public final LocationRequestWrapper request;
    public final IBinder listener;
    public final IBinder callback;
    public final PendingIntent pendingIntent;
    public final FusedLocationCallback fusedCallback;
    public final String tag;

    public LocationUpdateRequest(int operation, LocationRequestWrapper request, IBinder listener, IBinder callback, PendingIntent pendingIntent, FusedLocationCallback fusedCallback, String tag) {
        this.operation = operation;
        this.request = request;
        this.listener = listener;
        this.callback = callback;
        this.pendingIntent = pendingIntent;
        this.fusedCallback = fusedCallback;
        this.tag = tag;
    }
}
