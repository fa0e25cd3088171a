// Stand-in for Google Play services' last-location request (shrunk b5.e), made of the oldest
// location age accepted, a granularity, a bypass flag, a module id and the client it is made for.
// The local service answers every such request with the one location it holds, so none is kept.
package b5;

import app.location.LocationRequestInternal;

public final class e_2 {
    public e_2(long maxUpdateAgeMillis, int granularity, boolean bypass, String moduleId, LocationRequestInternal impersonation) {
    }
}
