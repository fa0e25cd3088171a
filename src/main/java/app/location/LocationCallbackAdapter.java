/*
 * Listener notifier whose a() calls a() on the b5.g_2 listener it receives; b() does nothing.
 */
package app.location;

import android.location.Location;

public final class LocationCallbackAdapter implements k4.i_2.b_2 {
    public LocationCallbackAdapter(Location location) {
    }

    @Override // k4.i_2.b_2
    public final void a(Object obj) {
        ((b5.g_2) obj).a();
    }

    @Override // k4.i_2.b_2
    public final void b() {
    }
}
