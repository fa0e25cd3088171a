// Stand-in for Google Play services' location listener (shrunk b5.g): a() is called for each update.
package b5;

public interface g_2 {
    void a();
}
