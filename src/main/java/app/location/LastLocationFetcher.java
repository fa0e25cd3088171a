/*
 * Fetches a location synchronously: it asks the client registered under CLIENT_KEY for a current
 * location, attaches a LastLocationListener holding ref and latch to the completion source, and
 * blocks the caller until the latch reaches zero or the wait ends.
 */
package app.location;

import android.location.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class LastLocationFetcher implements b5.b_2 {
   public final Location fetchLastLocation(j4.e_2 googleApi) {
      l4.n.a("GoogleApiClient parameter is required.", googleApi != null);
      LocationRequestClient clientImpl = (LocationRequestClient)googleApi.g(LocationClientConstants.CLIENT_KEY);
      AtomicReference ref = new AtomicReference<>();
      CountDownLatch latch = new CountDownLatch(1);
      h5.k_2 completionSource = new h5.k_2<>();
      try {
         clientImpl.getCurrentLocation(new b5.e_2(Long.MAX_VALUE, 0, false, null, null), completionSource);
      } catch (Exception ex) {
         // A failure while starting the request gives null instead of an exception.
         return null;
      }

      completionSource.a.b(new LastLocationListener(ref, latch));
      boolean interrupted = false;
      TimeUnit unit = TimeUnit.SECONDS;
      // Waits up to 30 seconds, restoring the interrupt status afterwards.
      try {
         long nanos = unit.toNanos(30L);
         long deadline = System.nanoTime() + nanos;

         boolean latchDone;
         while(true) {
            try {
               latchDone = latch.await(nanos, TimeUnit.NANOSECONDS);
               break;
            } catch (InterruptedException ex) {
               interrupted = true;
               // The remaining time is recomputed from the fixed deadline, so interruptions never
               // extend the total wait; an interrupt after 10 seconds leaves about 20 seconds.
               nanos = deadline - System.nanoTime();
            }
         }

         // A timed-out wait gives null even if a value arrives later.
         return latchDone ? (Location)ref.get() : null;
      } finally {
         if (interrupted) {
            Thread.currentThread().interrupt();
         }
      }
   }
}
