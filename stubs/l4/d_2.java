// Stand-in for Google Play services' client settings (shrunk l4.d): here it names the location
// service the client connects to, the local LocationServiceHost.
package l4;

import com.google.android.gms.location.LocationServiceHost;

public final class d_2 {
    public final LocationServiceHost service;

    public d_2(LocationServiceHost service) {
        this.service = service;
    }
}
