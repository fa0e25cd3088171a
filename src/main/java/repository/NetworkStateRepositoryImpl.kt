/*
 * Answers network questions from two system services: the connected transport type from
 * ConnectivityManager, and the data generation from TelephonyManager's data network type as
 * grouped by NetworkTypeUtils.
 */
package repository

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import networktype.NetworkType
import networkutils.NetworkTypeUtils
import networkutils.NetworkTypeUtils.NetworkGroup

/** The network state as ConnectivityManager and TelephonyManager report it. */
class NetworkStateRepositoryImpl(context: Context) : NetworkStateRepository {
    /**
     * The !! makes construction fail if either service is missing.
     */
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    private val telephonyManager = context.getSystemService(TelephonyManager::class.java)!!

    /**
     * activeNetworkInfo is null when no network is active, which gives -1.
     */
    @Suppress("DEPRECATION")
    override fun getNetworkType(): Int = connectivityManager.activeNetworkInfo?.type ?: -1

    // NR shares the top group with LTE, so it is told apart by its own type.
    override fun getNetworkGeneration(): NetworkType {
        val type = telephonyManager.dataNetworkType
        return when (NetworkTypeUtils.toNetworkType(type)) {
            NetworkGroup.TWO_G, NetworkGroup.TWO_G_P -> NetworkType.TWO_G
            NetworkGroup.THREE_G, NetworkGroup.THREE_G_P -> NetworkType.THREE_G
            // Example: LTE gives FOUR_G; NR also falls in the FOUR_G group but gives FIVE_G.
            NetworkGroup.FOUR_G -> if (type == TelephonyManager.NETWORK_TYPE_NR) NetworkType.FIVE_G else NetworkType.FOUR_G
            NetworkGroup.UNKNOWN -> NetworkType.UNKNOWN
        }
    }
}
