// Stand-in for Google Play services' current-location request (shrunk b5.a), which
// LocationServiceInterface.getCurrentLocationLegacy takes.
package b5;

public final class a_2 {
}
