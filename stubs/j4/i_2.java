// Stand-in for Google Play services' Result (shrunk j4.i): anything that carries a Status.
package j4;

import com.google.android.gms.common.api.Status;

public interface i_2 {
    Status getStatus();
}
