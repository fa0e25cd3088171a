// Stand-in for three Google Play services helpers merged under one shrunk name (r4.a): the
// safe-parcel writer (G/J open and close an object, z/y/B/C/E write a field; a null value writes
// no field), the index checks H/I/K, and r, which completes a task from a service status.
package r4;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class a_2 {
    // Writes a header and a size to be filled in by J; returns where the data starts.
    public static int G(int id, Parcel parcel) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void J(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void z(Parcel parcel, int id, int value) {
        int start = G(id, parcel);
        parcel.writeInt(value);
        J(start, parcel);
    }

    public static void y(Parcel parcel, int id, IBinder value) {
        if (value != null) {
            int start = G(id, parcel);
            parcel.writeStrongBinder(value);
            J(start, parcel);
        }
    }

    public static void B(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = G(id, parcel);
            value.writeToParcel(parcel, flags);
            J(start, parcel);
        }
    }

    public static void C(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = G(id, parcel);
            parcel.writeString(value);
            J(start, parcel);
        }
    }

    @SuppressWarnings("unchecked")
    public static void E(Parcel parcel, int id, List value) {
        if (value != null) {
            int start = G(id, parcel);
            parcel.writeTypedList((List<Parcelable>) value);
            J(start, parcel);
        }
    }

    // index must name an element: 0 <= index < size.
    public static void H(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    // index must name a position between elements: 0 <= index <= size.
    public static void I(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    public static void K(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
        }
    }

    // A success status completes the source with value; any other fails it with ApiException.
    @SuppressWarnings("unchecked")
    public static void r(Status status, Object value, h5.k_2 source) {
        if (status.isSuccess()) {
            source.a(value);
        } else {
            source.b(new ApiException(status));
        }
    }
}
