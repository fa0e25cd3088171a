// Stand-in for Google Play services' remote call (shrunk k4.o): d runs the call on a connected
// client and completes the given h5.k_2.
package k4;

public interface o_2 {
    void d(j4.a_2.e_2 client, Object completionSource);
}
