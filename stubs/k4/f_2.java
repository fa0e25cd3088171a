// Stand-in for Google Play services' status callback base (shrunk k4.f): the location service
// answers BooleanResultOp, which extends it, with a status.
package k4;

public abstract class f_2 {
}
