/*
 * Binder interface for flush-complete and location-result callbacks.
 */
package app.location;

import android.os.IInterface;

public interface FusedLocationCallback extends IInterface {
    void onFlushComplete();

    void onLocationResult(LocationStatusResult locationStatusResult);
}
