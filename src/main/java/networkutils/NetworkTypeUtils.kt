/*
 * Sorts TelephonyManager network type codes into coarse generation groups, with the enhanced steps
 * of 2G and 3G kept apart; NetworkStateRepositoryImpl turns a group into a NetworkType.
 */
package networkutils

import android.telephony.TelephonyManager

/**
 * Stateless lookup; a type in no branch, such as NETWORK_TYPE_IWLAN, gives UNKNOWN.
 */
object NetworkTypeUtils {

    /**
     * Network generations with their enhanced ("plus") steps.
     */
    enum class NetworkGroup { UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G }

    /**
     * The group of a TelephonyManager.NETWORK_TYPE_* value. EDGE is 2G+, the HSPA family 3G+, and
     * LTE, LTE CA (19) and NR, the fastest, share the top group; anything else is UNKNOWN.
     */
    fun toNetworkType(networkType: Int): NetworkGroup = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_GSM,
        TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN -> NetworkGroup.TWO_G
        TelephonyManager.NETWORK_TYPE_EDGE -> NetworkGroup.TWO_G_P
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkGroup.THREE_G
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkGroup.THREE_G_P
        // LTE and NR both give FOUR_G, so a caller that needs 5G must check the raw type, as
        // NetworkStateRepositoryImpl does.
        TelephonyManager.NETWORK_TYPE_LTE, 19, TelephonyManager.NETWORK_TYPE_NR -> NetworkGroup.FOUR_G
        else -> NetworkGroup.UNKNOWN
    }
}
