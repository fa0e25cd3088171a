/*
 * TaskOp whose request is fixed: setRequest always throws IllegalStateException, and execute
 * passes null to the callback's c.
 */
package app.location;

public final class RemovalOp implements TaskOp {
   public final k4.i_2 request;
   public final h5.k_2 callback;

   public RemovalOp(k4.i_2 request, h5.k_2 callback) {
      this.request = request;
      this.callback = callback;
   }

   @Override
   public final void setRequest(k4.i_2 request) {
      throw new IllegalStateException();
   }

   @Override
   public final k4.i_2 getRequest() {
      return this.request;
   }

   @Override
   public final void execute() {
      this.callback.c(null);
   }
}
