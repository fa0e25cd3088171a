// Stand-in for Google Play services' LocationCallback transport (shrunk b5.t): the binder the
// service registers and hands results (a), availability (b) and the end of the registration (c) to.
package b5;

import android.os.Binder;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class t_2 extends Binder implements u_2 {
    public abstract void a(LocationResult result);

    public abstract void b(LocationAvailability availability);
}
