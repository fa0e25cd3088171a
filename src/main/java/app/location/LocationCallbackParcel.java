/*
 * Parcelable holding a request id, two binders, a pending intent, a tag and a package name, each
 * written under its own field number from 1 to 6, which LocationCallbackParcelCreator maps back to
 * constructor arguments.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationCallbackParcel extends m4.a_2 {
    public static final Parcelable.Creator<LocationCallbackParcel> CREATOR = new LocationCallbackParcelCreator();
    public final IBinder callbackBinder;
    public final IBinder listenerBinder;
    public final PendingIntent pendingIntent;
    public final int requestId;
    public final String tag;
    public final String packageName;

    public LocationCallbackParcel(int requestId, IBinder callbackBinder, IBinder listenerBinder, PendingIntent pendingIntent, String tag, String packageName) {
        this.requestId = requestId;
        this.callbackBinder = callbackBinder;
        this.listenerBinder = listenerBinder;
        this.pendingIntent = pendingIntent;
        // On API level 30 or later the tag is replaced by null, so it is never kept there.
        this.tag = Build.VERSION.SDK_INT >= 30 ? null : tag;
        this.packageName = packageName;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value G returns is passed to J after the last field; field numbers 1 to 6 must stay
        // in step with the cases in LocationCallbackParcelCreator.
        int start = r4.a_2.G(20293, parcel);
        r4.a_2.z(parcel, 1, this.requestId);
        r4.a_2.y(parcel, 2, this.callbackBinder);
        r4.a_2.y(parcel, 3, this.listenerBinder);
        r4.a_2.B(parcel, 4, this.pendingIntent, flags);
        r4.a_2.C(parcel, 5, this.tag);
        r4.a_2.C(parcel, 6, this.packageName);
        r4.a_2.J(start, parcel);
    }
}
