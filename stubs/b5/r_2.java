// Stand-in for Google Play services' location features (shrunk b5.r): c is mock mode with a
// callback, e is requesting updates with the request sent along.
package b5;

public final class r_2 {
    public static final i4.d_2 c = new i4.d_2("mock_mode_with_callback", 1);
    public static final i4.d_2 e = new i4.d_2("request_updates_with_request", 1);
}
