// Stand-in for Google Play services' listener-holder helpers (shrunk k4.j): c makes a listener's key.
package k4;

public final class j_2 {
    public static i_2.a_2 c(Object listener, String tag) {
        return new i_2.a_2(listener, tag);
    }
}
