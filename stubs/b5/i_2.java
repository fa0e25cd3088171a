// Stand-in for Google Play services' location-settings response (shrunk b5.i), made from the result.
package b5;

public final class i_2 {
    public i_2(j_2 result) {
    }
}
