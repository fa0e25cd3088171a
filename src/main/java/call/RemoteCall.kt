/*
 * An interface only; each implementation decides what it writes.
 */
package call

import api.ServiceApi

/**
 * One call written to a remote service through a client; the result goes to the given sink.
 */
interface RemoteCall {
    fun write(manager: ServiceApi.Client, result: Any?)
}
