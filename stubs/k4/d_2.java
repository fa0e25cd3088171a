// Stand-in for Google Play services' connection callbacks (shrunk k4.d), handed to a client.
package k4;

public interface d_2 {
}
