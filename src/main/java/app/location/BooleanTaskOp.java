/*
 * Callback stub that passes a result's status, the stored Boolean and the stored callback to
 * r4.a_2.r, and does nothing when a flush completes.
 */
package app.location;

public final class BooleanTaskOp extends FusedLocationCallbackStub {
   public final Object value;
   public final h5.k_2 callback;

   @Override
   public final void onLocationResult(LocationStatusResult result) {
      r4.a_2.r(result.status, this.value, this.callback);
   }

   @Override
   public final void onFlushComplete() {
   }

   public BooleanTaskOp(Boolean b, h5.k_2 callback) {
      this.value = b;
      this.callback = callback;
   }
}
