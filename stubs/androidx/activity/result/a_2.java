// Stand-in for AndroidX's shrunk androidx.activity.result.a (here a_2), which can't be had under that
// name: only the member TUCellConnectivityManagerCompat34 calls, a StringBuilder started with a text.
package androidx.activity.result;

public final class a_2 {

    /** A new StringBuilder holding the given text, for the caller to append to. */
    public static StringBuilder b(String text) {
        return new StringBuilder(text);
    }

    private a_2() { }
}
