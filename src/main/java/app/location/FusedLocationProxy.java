package app.location;

import android.os.IBinder;

public final class FusedLocationProxy extends ServiceProxy implements FusedLocationCallback {
   public FusedLocationProxy(IBinder iBinder) {
      // The descriptor must match the remote stub's token, or enforceInterface rejects each call.
      super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
   }
}
