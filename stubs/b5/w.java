// Stand-in for Google Play services' location-listener transport (shrunk b5.w): the binder the
// service registers and hands locations (a) and the end of the registration (zze) to.
package b5;

import android.location.Location;
import android.os.Binder;

public abstract class w extends Binder implements x_2 {
    public abstract void a(Location location);
}
