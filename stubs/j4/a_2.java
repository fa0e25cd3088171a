// Stand-in for Google Play services' Api (shrunk j4.a): a_3 builds an API's client, c_2.c_3 is
// the no-options marker, e_2 is a connected client and f_2 the key a client is found under.
package j4;

import android.content.Context;
import android.os.Looper;

public final class a_2 {
    public abstract static class a_3 {
        public abstract e_2 b(Context context, Looper looper, l4.d_2 settings, Object options, k4.d_2 callbacks, k4.l_2 failureListener);
    }

    public interface c_2 {
        final class c_3 implements c_2 {
        }
    }

    public interface e_2 {
    }

    public static final class f_2 {
    }
}
