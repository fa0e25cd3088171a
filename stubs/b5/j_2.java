// Stand-in for Google Play services' location-settings result (shrunk b5.j): a parcelable status c.
package b5;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class j_2 implements Parcelable {
    public static final Parcelable.Creator<j_2> CREATOR = new Parcelable.Creator<j_2>() {
        @Override
        public j_2 createFromParcel(Parcel parcel) {
            return new j_2(Status.CREATOR.createFromParcel(parcel));
        }

        @Override
        public j_2[] newArray(int size) {
            return new j_2[size];
        }
    };

    public final Status c;

    public j_2(Status status) {
        this.c = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        c.writeToParcel(dest, flags);
    }
}
