/*
 * Callback stub that passes a result's status, a null value and the stored callback to r4.a_2.r,
 * and calls the listener's zze when a flush completes.
 */
package app.location;

public final class CallbackOp extends FusedLocationCallbackStub {
   public final h5.k_2 callback;
   public final b5.x_2 listener;

   public CallbackOp(h5.k_2 callback, StopCallbackTask listener) {
      this.callback = callback;
      this.listener = listener;
   }

   @Override
   public final void onLocationResult(LocationStatusResult result) {
      r4.a_2.r(result.status, null, this.callback);
   }

   @Override
   public final void onFlushComplete() {
      this.listener.zze();
   }
}
