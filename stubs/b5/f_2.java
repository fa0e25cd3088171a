// Stand-in for Google Play services' LocationCallback (shrunk b5.f): told of location results and
// availability; both do nothing unless overridden.
package b5;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class f_2 {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
