// Stand-in for Google Play services' geofencing request (shrunk b5.h), which
// LocationServiceInterface.addGeofences takes.
package b5;

public final class h_2 {
}
