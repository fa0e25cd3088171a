/*
 * EventRunnable calls onNetworkChange once its wait ends without interruption.
 */
package network

/** Told when a network event has settled. */
interface NetworkEventListener {
    fun onNetworkChange()
}

/** What runs for a settled event of one type. */
typealias EventJob = NetworkEventListener
