// Stand-in for Google Play services' argument checks (shrunk l4.n).
package l4;

public final class n {
    public static void a(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
