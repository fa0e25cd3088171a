/*
 * Notifier that delivers the stored LocationAvailability to a b5.f_2 listener through
 * onLocationAvailability; b does nothing.
 */
package app.location;

import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityNotifier implements k4.i_2.b_2 {
   public final LocationAvailability availability;

   @Override
   public final void a(Object obj) {
      ((b5.f_2)obj).onLocationAvailability(this.availability);
   }

   public LocationAvailabilityNotifier(LocationAvailability availability) {
      this.availability = availability;
   }

   @Override
   public final void b() {
   }
}
