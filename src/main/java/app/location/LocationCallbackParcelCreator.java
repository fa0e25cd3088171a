/*
 * Rebuilds a LocationCallbackParcel by reading one header per field and storing the value under
 * the field number that header carries.
 */
package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationCallbackParcelCreator implements Parcelable.Creator<LocationCallbackParcel> {
    @Override // android.os.Parcelable.Creator
    public final LocationCallbackParcel createFromParcel(Parcel parcel) {
        // Fields are read in any order until the data position reaches end. A missing field keeps
        // its default: requestId 0, the rest null.
        int end = m4.b_2.p(parcel);
        int requestId = 0;
        IBinder callbackBinder = null;
        IBinder listenerBinder = null;
        PendingIntent pendingIntent = null;
        String tag = null;
        String packageName = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting the header to char keeps its low 16 bits, which hold the field number; for
            // example, a header whose low 16 bits equal 3 fills listenerBinder. Any other number
            // goes to o with the header, and nothing is stored for it.
            switch ((char) header) {
                case 1:
                    requestId = m4.b_2.l(header, parcel);
                    break;
                case 2:
                    callbackBinder = m4.b_2.k(header, parcel);
                    break;
                case 3:
                    listenerBinder = m4.b_2.k(header, parcel);
                    break;
                case 4:
                    pendingIntent = (PendingIntent) m4.b_2.b(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    tag = m4.b_2.c(header, parcel);
                    break;
                case 6:
                    packageName = m4.b_2.c(header, parcel);
                    break;
                default:
                    m4.b_2.o(header, parcel);
                    break;
            }
        }
        // f receives end once the loop stops, before any object is built.
        m4.b_2.f(end, parcel);
        // Values pass through the constructor, so a tag read on API level 30 or later is dropped
        // there.
        return new LocationCallbackParcel(requestId, callbackBinder, listenerBinder, pendingIntent, tag, packageName);
    }

    @Override // android.os.Parcelable.Creator
    public final LocationCallbackParcel[] newArray(int size) {
        return new LocationCallbackParcel[size];
    }
}
