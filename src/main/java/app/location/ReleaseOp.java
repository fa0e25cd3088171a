/*
 * Settings callback stub that only holds an h5.k_2 callback given at construction.
 */
package app.location;

public final class ReleaseOp extends SettingsCallbacksStub {
   public final h5.k_2 callback;

   public ReleaseOp(h5.k_2 callback) {
      this.callback = callback;
   }
}
