// Stand-in for Google Play services' location-settings response (shrunk b5.i): wraps the result.
package b5;

public final class i_2 {
    public final j_2 result;

    public i_2(j_2 result) {
        this.result = result;
    }
}
