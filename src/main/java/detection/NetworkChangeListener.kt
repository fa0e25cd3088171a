/*
 * Has a single method, so a lambda can serve; the detector calls it on its polling thread.
 */
package detection

/**
 * Told when the type of the active network changes (ConnectivityManager.TYPE_*, -1 for none).
 */
fun interface NetworkChangeListener {
    fun onNetworkChanged(networkType: Int)
}
