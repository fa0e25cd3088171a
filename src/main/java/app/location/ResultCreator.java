package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ResultCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = m4.b_2.p(parcel);
      int clientId = 0;
      int priority = 0;
      int workSource = 0;
      ListItr locations = ImmutableList.EMPTY_LIST_ITERATOR;
      List trackedUsers = RegularImmutableList.EMPTY;
      LocationRequestInternal child = null;
      String tag = null;
      String packageName = null;
      String attributionTag = null;
      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         switch ((char)header) {
            case '\u0002':
               priority = m4.b_2.l(header, parcel);
               break;
            case '\u0003':
               tag = m4.b_2.c(header, parcel);
               break;
            case '\u0004':
               attributionTag = m4.b_2.c(header, parcel);
               break;
            case '\u0005':
               workSource = m4.b_2.l(header, parcel);
               break;
            case '\u0006':
               packageName = m4.b_2.c(header, parcel);
               break;
            case '\u0007':
               child = m4.b_2.b(parcel, header, LocationRequestInternal.CREATOR);
               break;
            case '\u0001':
               clientId = m4.b_2.l(header, parcel);
               break;
            case '\b':
               trackedUsers = m4.b_2.e(parcel, header, i4.d_2.CREATOR);
               break;
            default:
               m4.b_2.o(header, parcel);
         }
      }

      m4.b_2.f(end, parcel);
      return new LocationRequestInternal(clientId, priority, tag, attributionTag, packageName, workSource, trackedUsers, child);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LocationRequestInternal[size];
   }
}
