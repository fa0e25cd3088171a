// Stand-in for Google Play services' fused location API (shrunk b5.b), which LastLocationFetcher
// serves.
package b5;

public interface b_2 {
}
