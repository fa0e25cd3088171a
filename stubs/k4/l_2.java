// Stand-in for Google Play services' connection-failed listener (shrunk k4.l), handed to a client.
package k4;

public interface l_2 {
}
