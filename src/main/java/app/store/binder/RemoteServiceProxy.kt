/*
 * Wraps a remote binder together with its interface descriptor; asBinder returns that same binder,
 * and the class is open for subclasses.
 */
package app.store.binder

import android.os.IBinder
import android.os.IInterface

/**
 * The local side of a remote service: calls go to remote, each parcel opening with descriptor.
 */
open class RemoteServiceProxy(val remote: IBinder, val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote
}
