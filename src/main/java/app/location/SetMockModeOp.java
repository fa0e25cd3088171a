/*
 * Switches mock location mode on the client's location service, choosing the call by whether the
 * client reports feature b5.r_2.c.
 */
package app.location;

import k4.o_2;
import java.util.Objects;

public final class SetMockModeOp implements o_2 {
   public final boolean enabled;

   public SetMockModeOp(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public final void d(j4.a_2.e_2 client, Object object) {
      boolean enabled = this.enabled;
      LocationRequestClient clientImpl = (LocationRequestClient)client;
      h5.k_2 completionSource = (h5.k_2)object;
      Objects.requireNonNull(clientImpl);
      if (clientImpl.hasFeature(b5.r_2.c)) {
         ((LocationServiceInterface)clientImpl.getService()).setMockModeEnabled(enabled, new BooleanResultOp(null, completionSource));
      } else {
         ((LocationServiceInterface)clientImpl.getService()).setMockMode(enabled);
         // The older call takes no callback, so the completion source is completed with null at
         // once.
         completionSource.a(null);
      }
   }
}
