/*
 * Holds a remote service's interface and returns that same object from getService; the class is
 * open for subclasses.
 */
package app.store.binder

import android.os.IInterface
import api.ServiceApi

/**
 * A client connected to a remote service; getService gives that service's interface.
 */
open class RemoteClient(private val service: IInterface) : ServiceApi.Client {
    fun getService(): IInterface = service
}
