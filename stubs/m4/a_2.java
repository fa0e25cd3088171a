// Stand-in for Google Play services' safe-parcelable base (shrunk m4.a): a Parcelable whose
// fields r4.a_2 writes and m4.b_2 reads.
package m4;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
