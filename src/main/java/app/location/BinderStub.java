/*
 * Server-side Binder base that registers under a descriptor and hands each incoming transaction's
 * code and request parcel to dispatchTransaction, never the reply or flags.
 */
package app.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
   public BinderStub(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above 16777215 go to Binder's own handling first and reach dispatchTransaction only
      // if it declines; lower codes must begin with this stub's interface token, or
      // enforceInterface throws SecurityException.
      if (code > 16777215) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.dispatchTransaction(code, data);
   }

   public boolean dispatchTransaction(int code, Parcel data) {
      throw null;
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }
}
