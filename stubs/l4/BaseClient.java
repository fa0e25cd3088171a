// Stand-in for Google Play services' service client (LocationRequestClient's base): connected to
// the location service its settings name, which also says which features it has.
package l4;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

public abstract class BaseClient implements j4.a_2.e_2 {
    private final d_2 settings;

    // The context, looper and connection listeners are not needed by the local service.
    public BaseClient(Context context, Looper looper, d_2 settings, k4.d_2 callbacks, k4.l_2 failureListener) {
        this.settings = settings;
    }

    // Throws IllegalStateException when the settings name no service: the client is not connected.
    public final IInterface getService() {
        if (settings.service == null) {
            throw new IllegalStateException("Not connected");
        }
        return settings.service;
    }

    public final boolean hasFeature(i4.d_2 feature) {
        return ((com.google.android.gms.location.LocationServiceHost) getService()).features.contains(feature);
    }
}
