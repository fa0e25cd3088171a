package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationCallbackParcelCreator implements Parcelable.Creator<LocationCallbackParcel> {
    @Override // android.os.Parcelable.Creator
    public final LocationCallbackParcel createFromParcel(Parcel parcel) {
        // Fields are read in any order until the data position reaches p. A missing field keeps
        // its default: requestId 0, the rest null.
        int p = m4.b_2.p(parcel);
        int requestId = 0;
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        PendingIntent pendingIntent = null;
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < p) {
            int header = parcel.readInt();
            // Casting to char keeps the header's low 16 bits, which select the field. Unmatched
            // numbers go to m4.b_2.o.
            switch ((char) header) {
                case 1:
                    requestId = m4.b_2.l(header, parcel);
                    break;
                case 2:
                    iBinder = m4.b_2.k(header, parcel);
                    break;
                case 3:
                    iBinder2 = m4.b_2.k(header, parcel);
                    break;
                case 4:
                    pendingIntent = (PendingIntent) m4.b_2.b(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    str = m4.b_2.c(header, parcel);
                    break;
                case 6:
                    str2 = m4.b_2.c(header, parcel);
                    break;
                default:
                    m4.b_2.o(header, parcel);
                    break;
            }
        }
        m4.b_2.f(p, parcel);
        // Building through the constructor means the tag is dropped again on API level 30 and
        // above, even if the parcel carried one.
        return new LocationCallbackParcel(requestId, iBinder, iBinder2, pendingIntent, str, str2);
    }

    @Override // android.os.Parcelable.Creator
    public final LocationCallbackParcel[] newArray(int size) {
        return new LocationCallbackParcel[size];
    }
}
