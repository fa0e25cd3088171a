/*
 * Parcelable wrapper around one Status, written as field 1; StatusResultCreator rebuilds it by
 * reading field 1 as a Status and skipping any other field.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class LocationStatusResult extends m4.a_2 implements j4.i_2 {
    public static final Parcelable.Creator<LocationStatusResult> CREATOR;
    public final Status status;

    static {
        new LocationStatusResult(Status.p);
        CREATOR = new StatusResultCreator();
    }

    public LocationStatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        int headerStart = r4.a_2.G(20293, destination);
        // Field number 1 must match the case StatusResultCreator reads, or the status comes back
        // null.
        r4.a_2.B(destination, 1, this.status, flags);
        r4.a_2.J(headerStart, destination);
    }
}
