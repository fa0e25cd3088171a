/*
 * Holds a Boolean value and an h5.k_2 callback, both fixed at construction and exposed as final
 * fields.
 */
package app.location;

public final class BooleanResultOp extends k4.f_2 {
   public final Object value;
   public final h5.k_2 callback;

   public BooleanResultOp(Boolean b, h5.k_2 callback) {
      this.value = b;
      this.callback = callback;
   }
}
