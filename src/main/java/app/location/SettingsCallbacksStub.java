/*
 * Handles binder transaction 1 on the settings callbacks descriptor, passing a received b5.j_2's c
 * field and a wrapper to r.
 */
package app.location;

import android.os.Parcel;

public abstract class SettingsCallbacksStub extends BinderStub {
    public SettingsCallbacksStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override // app.location.BinderStub
    public final boolean dispatchTransaction(int code, Parcel parcel) {
        if (code != 1) {
            return false;
        }
        b5.j_2 result = (b5.j_2) ParcelUtil.readTypedObject(parcel, b5.j_2.CREATOR);
        ParcelUtil.checkRemaining(parcel);
        // This object must be a ReleaseOp, whose callback is handed on.
        ReleaseOp releaseOp = (ReleaseOp) this;
        r4.a_2.r(result.c, new b5.i_2(result), releaseOp.callback);
        return true;
    }
}
