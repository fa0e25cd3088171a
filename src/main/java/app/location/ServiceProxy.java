/*
 * Client side of a Binder interface: obtainRequestParcel starts each request with the interface
 * token, and the transact helpers send it, rethrow remote failures unchecked and recycle parcels.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
   public final IBinder remote;
   public final String descriptor;

   public ServiceProxy(IBinder remote, String descriptor) {
      this.remote = remote;
      this.descriptor = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   public final Parcel obtainRequestParcel() {
      final Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   public final void transactOneWay(int code, Parcel data) {
      try {
         final Parcel reply = Parcel.obtain();
         try {
            // Flags 0 make this a blocking call that waits for the reply; both parcels are
            // recycled whatever happens.
            this.remote.transact(code, data, reply, 0);
            reply.readException();
         } finally {
            data.recycle();
            reply.recycle();
         }
      } catch (RemoteException ex) {
         throw sneakyThrow(ex);
      }
   }

   /**
    * The returned reply belongs to the caller, who must recycle it; it is recycled here only when
    * readException throws.
    */
   public final Parcel transactAndRead(int code, Parcel data) {
      try {
         final Parcel reply = Parcel.obtain();
         try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
         } catch (RuntimeException ex) {
            reply.recycle();
            throw ex;
         } finally {
            data.recycle();
         }
         return reply;
      } catch (RemoteException ex) {
         throw sneakyThrow(ex);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the checked exception leaves unchanged and the caller's throw
      // never completes.
      throw (T) thrown;
   }
}
