/*
 * Bridges an asynchronous last-location task to a thread waiting on a latch.
 */
package app.location;

import android.location.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the location a successful task gives, then releases the waiting LastLocationFetcher. A
 * failed task leaves the reference null.
 */
public final class LastLocationListener implements h5.OnCompleteListener {
    public final AtomicReference<Location> location;
    public final CountDownLatch latch;

    public LastLocationListener(AtomicReference<Location> location, CountDownLatch latch) {
        this.location = location;
        this.latch = latch;
    }

    @Override
    public void onComplete(h5.Task<?> task) {
        if (task.isSuccessful()) {
            // Set before the countdown, and the latch orders the two, so the released waiter sees
            // the location.
            this.location.set((Location) task.getResult());
        }
        // Counts down on success and failure alike, so a failed task never leaves the waiter
        // blocked.
        this.latch.countDown();
    }
}
