/*
 * Builds a LocationRequestClient from the context, looper, settings, callbacks and failure
 * listener it is given.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

public final class LocationClientFactory extends j4.a_2.a_3 {
    @Override // j4.a_2.a_3
    public final j4.a_2.e_2 b(Context context, Looper looper, l4.d_2 settings, Object obj, k4.d_2 callbacks, k4.l_2 failureListener) {
        j4.a_2.c_2.c_3 options = (j4.a_2.c_2.c_3) obj;
        return new LocationRequestClient(context, looper, settings, callbacks, failureListener);
    }
}
