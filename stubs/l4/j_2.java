// Stand-in for Google Play services' cancel token (shrunk l4.j), which
// LocationServiceInterface.getCurrentLocationLegacy returns.
package l4;

public interface j_2 {
}
