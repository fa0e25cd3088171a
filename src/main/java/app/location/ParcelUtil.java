/*
 * Reads and writes nullable Parcelables with an int presence marker ahead of the payload, and
 * checks that a call's parcel has been read to its end. Reads and writes must pair: a reader that
 * skipped the marker would take it as the object's first field.
 */
package app.location;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Typed objects in binder calls: a 0 for null, or a 1 followed by the object.
 */
public final class ParcelUtil {
    public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeTypedObject(Parcel parcel, Parcelable value, int flags) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }

    // A call must use all the data it carries.
    public static void checkRemaining(Parcel parcel) {
        int remaining = parcel.dataAvail();
        if (remaining > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
        }
    }
}
