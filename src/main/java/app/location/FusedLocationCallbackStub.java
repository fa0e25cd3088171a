/*
 * Routes binder transactions on the fused location provider callback descriptor to the two
 * FusedLocationCallback methods a subclass supplies.
 */
package app.location;

import android.os.Parcel;

public abstract class FusedLocationCallbackStub extends BinderStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override // app.location.BinderStub
    public final boolean dispatchTransaction(int code, Parcel parcel) {
        // Code 1 reads a LocationStatusResult and checks the parcel before delivering it, code 2
        // signals a flush, and any other code returns false as unhandled.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            onFlushComplete();
        } else {
            LocationStatusResult locationStatusResult = (LocationStatusResult) ParcelUtil.readTypedObject(parcel, LocationStatusResult.CREATOR);
            ParcelUtil.checkRemaining(parcel);
            onLocationResult(locationStatusResult);
        }
        return true;
    }
}
