/*
 * Holds the connectivity manager and a permission checker taken from one context, and answers
 * whether the active network is connected. The network detector reads the manager field directly.
 */
package device

import android.content.Context
import android.net.ConnectivityManager

/**
 * The connectivity manager and the permission that reading it needs.
 */
class ConnectivityInfo(context: Context) {

    @JvmField
    val permissionChecker = NetworkStatePermission(context)

    /**
     * Null when the service is missing; isConnected then gives false.
     */
    @JvmField
    val connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /**
     * Without the network-state permission the device counts as offline.
     */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = connectivityManager
        // The permission is checked on every call, so a permission granted while the app runs
        // takes effect at once.
        if (!permissionChecker.hasNetworkStatePermission() || manager == null) {
            return false
        }
        val activeNetworkInfo = manager.activeNetworkInfo
        // activeNetworkInfo is null when no network is active, which counts as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
