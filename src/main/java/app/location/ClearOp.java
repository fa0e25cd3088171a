/*
 * Callback stub that passes a result's status, a null value and the stored callback to r4.a_2.r,
 * and calls the listener's c when a flush completes.
 */
package app.location;

public final class ClearOp extends FusedLocationCallbackStub {
   public final h5.k_2 callback;
   public final b5.u_2 listener;

   public ClearOp(h5.k_2 callback, ConnectionStartCallback listener) {
      this.callback = callback;
      this.listener = listener;
   }

   @Override
   public final void onLocationResult(LocationStatusResult result) {
      r4.a_2.r(result.status, null, this.callback);
   }

   @Override
   public final void onFlushComplete() {
      this.listener.c();
   }
}
