// Stand-in for Google Play services' listener-transport removal hook (shrunk b5.x): zze() is called
// when the service has ended the registration.
package b5;

public interface x_2 {
    void zze();
}
