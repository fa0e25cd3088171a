/*
 * Handles binder transaction 1 on the location status callback descriptor by reading a Status and
 * a Location and passing both to r.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends BinderStub {
    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override // app.location.BinderStub
    public final boolean dispatchTransaction(int code, Parcel parcel) {
        if (code != 1) {
            return false;
        }
        Status status = (Status) ParcelUtil.readTypedObject(parcel, Status.CREATOR);
        Location location = (Location) ParcelUtil.readTypedObject(parcel, Location.CREATOR);
        ParcelUtil.checkRemaining(parcel);
        // The cast requires the concrete object to be a TaskCompletionOp, whose callback is handed
        // on with the two values.
        r4.a_2.r(status, location, ((TaskCompletionOp) this).callback);
        return true;
    }
}
