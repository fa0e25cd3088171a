/*
 * Location status callback stub that only holds an h5.k_2 callback given at construction.
 */
package app.location;

public final class TaskCompletionOp extends LocationStatusCallbackStub {
   public final h5.k_2 callback;

   public TaskCompletionOp(h5.k_2 callback) {
      this.callback = callback;
   }
}
