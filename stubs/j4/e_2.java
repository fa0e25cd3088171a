// Stand-in for Google Play services' GoogleApiClient (shrunk j4.e): gives the client connected
// under a key.
package j4;

public final class e_2 {
    private final a_2.f_2 key;
    private final a_2.e_2 client;

    public e_2(a_2.f_2 key, a_2.e_2 client) {
        this.key = key;
        this.client = client;
    }

    // The client for key; null when this GoogleApiClient holds no client under it.
    public a_2.e_2 g(a_2.f_2 key) {
        return key == this.key ? client : null;
    }
}
