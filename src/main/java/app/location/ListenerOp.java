/*
 * Removes a b5.f_2 listener: execute builds a key from the listener and that type's simple class
 * name, then asks the client to remove it, with CompletionCallback(this) attached to a new
 * completion source.
 */
package app.location;

public final class ListenerOp extends ExecutionChecker {
   public final b5.f_2 listener;

   public ListenerOp(j4.e_2 googleApi, b5.f_2 listener) {
      super(googleApi);
      this.listener = listener;
   }

   @Override
   public final void execute(j4.a_2.e_2 client) {
      LocationRequestClient clientImpl = (LocationRequestClient)client;
      k4.i_2.a_2 key = k4.j_2.c(this.listener, b5.f_2.class.getSimpleName());
      h5.k_2 completionSource = new h5.k_2<>();
      completionSource.a.b(new CompletionCallback(this));
      clientImpl.removeListener(key, true, completionSource);
   }
}
