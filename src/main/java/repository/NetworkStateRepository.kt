package repository

import networktype.NetworkType

/**
 * The device's network state.
 */
interface NetworkStateRepository {
    // The connected network's type, a ConnectivityManager.TYPE_* value; -1 with none connected.
    fun getNetworkType(): Int

    // The generation of the mobile data network.
    fun getNetworkGeneration(): NetworkType
}
