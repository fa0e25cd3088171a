/*
 * Notifier that delivers the stored LocationResult to a b5.f_2 listener through onLocationResult;
 * b does nothing.
 */
package app.location;

import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements k4.i_2.b_2 {
   public final LocationResult result;

   @Override
   public final void a(Object obj) {
      ((b5.f_2)obj).onLocationResult(this.result);
   }

   public LocationResultNotifier(LocationResult result) {
      this.result = result;
   }

   @Override
   public final void b() {
   }
}
