// Stand-in for Google Play services' safe-parcel reader (shrunk m4.b). Reads what r4.a_2 writes:
// an object header (id 20293, size) and then fields, each an int header whose low 16 bits are the
// field number, an int size and the value; a field's size lets an unknown one be skipped.
package m4;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class b_2 {
    // Reads the object header and returns the position where the object ends.
    public static int p(Parcel parcel) {
        int header = parcel.readInt();
        // The size always comes as its own int here, unlike Play services' SafeParcelReader, which
        // takes it from the header's high 16 bits unless those are all ones.
        int size = parcel.readInt();
        if ((char) header != 20293) {
            throw new IllegalArgumentException("Expected object header, got " + Integer.toHexString(header));
        }
        int start = parcel.dataPosition();
        return start + size;
    }

    public static void f(int end, Parcel parcel) {
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }

    public static void o(int header, Parcel parcel) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int l(int header, Parcel parcel) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static IBinder k(int header, Parcel parcel) {
        int end = parcel.readInt() + parcel.dataPosition();
        IBinder binder = parcel.readStrongBinder();
        parcel.setDataPosition(end);
        return binder;
    }

    public static String c(int header, Parcel parcel) {
        int end = parcel.readInt() + parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    public static <T> T b(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = parcel.readInt() + parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(end);
        return value;
    }

    public static <T> ArrayList<T> e(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = parcel.readInt() + parcel.dataPosition();
        ArrayList<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(end);
        return value;
    }
}
