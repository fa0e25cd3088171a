/*
 * Client-side proxy for the fused location callback interface: each call starts a parcel with the
 * descriptor token and sends it as code 1 for a result or code 2, with no further data, for a
 * flush.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

public final class FusedLocationProxy extends ServiceProxy implements FusedLocationCallback {
   public FusedLocationProxy(IBinder iBinder) {
      super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
   }

   @Override
   public final void onLocationResult(LocationStatusResult result) {
      // Code 1 carries the result as one typed object, as FusedLocationCallbackStub reads it.
      Parcel data = this.obtainRequestParcel();
      ParcelUtil.writeTypedObject(data, result, 0);
      this.transactOneWay(1, data);
   }

   @Override
   public final void onFlushComplete() {
      this.transactOneWay(2, this.obtainRequestParcel());
   }
}
