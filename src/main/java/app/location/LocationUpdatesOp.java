/*
 * Starts location updates for a listener holder: execute wraps the holder in
 * androidx.lifecycle.r_2, attaches CompletionCallback(this) to a new completion source, and passes
 * both with the request to the client's requestLocationUpdates.
 */
package app.location;

import com.google.android.gms.location.LocationRequest;

public final class LocationUpdatesOp extends ExecutionChecker {
   public final k4.i_2 listenerHolder;
   public final LocationRequest request;

   public LocationUpdatesOp(j4.e_2 googleApi, k4.i_2 listenerHolder, LocationRequest request) {
      super(googleApi);
      this.listenerHolder = listenerHolder;
      this.request = request;
   }

   @Override
   public final void execute(j4.a_2.e_2 client) {
      LocationRequestClient clientImpl = (LocationRequestClient)client;
      androidx.lifecycle.r_2 holder = new androidx.lifecycle.r_2(this.listenerHolder);
      h5.k_2 completionSource = new h5.k_2<>();
      completionSource.a.b(new CompletionCallback(this));
      clientImpl.requestLocationUpdates(holder, this.request, completionSource);
   }
}
