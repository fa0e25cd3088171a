/*
 * Notifier whose a method casts its argument to b5.f_2 and runs execute on the stored
 * ConnectionStartCallback's owner; b does nothing.
 */
package app.location;

public final class ListenerFlushOp implements k4.i_2.b_2 {
   public final ConnectionStartCallback listenerHolder;

   @Override
   public final void a(Object obj) {
      b5.f_2 callback = (b5.f_2)obj;
      this.listenerHolder.owner.execute();
   }

   public ListenerFlushOp(ConnectionStartCallback listenerHolder) {
      this.listenerHolder = listenerHolder;
   }

   @Override
   public final void b() {
   }
}
