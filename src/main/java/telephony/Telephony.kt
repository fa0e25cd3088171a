package telephony

import android.telephony.TelephonyManager

/**
 * The phone's telephony state as the SDK reads it.
 */
open class Telephony(private val telephonyManager: TelephonyManager) {
    // The data connection's network type, one of TelephonyManager.NETWORK_TYPE_*.
    open fun getConnectionType(): Int = telephonyManager.dataNetworkType
}
