// Stand-in for Google Play services' callback-transport removal hook (shrunk b5.u): c() is called
// when the service has ended the registration.
package b5;

public interface u_2 {
    void c();
}
