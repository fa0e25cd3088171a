package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResultCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = m4.b_2.p(parcel);
      Status status = null;
      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         switch ((char)header) {
            case '\u0001':
               status = (Status)m4.b_2.b(parcel, header, Status.CREATOR);
               break;
            default:
               m4.b_2.o(header, parcel);
         }
      }

      m4.b_2.f(end, parcel);
      return new LocationStatusResult(status);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LocationStatusResult[size];
   }
}
