/*
 * Turns service-state changes for one subscription into trigger reports. initialiseListeners
 * registers the listener and releaseListeners removes that same object, so the two calls must
 * pair. Each change reports cellular connected or disconnected, then any change of generation. The
 * generation source's own state stands for the last generation, so a change that keeps the same
 * generation reports nothing more.
 */
package app.telephony

import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.trigger.CellularConnectionState
import app.trigger.CellularGenerationType
import app.trigger.TriggerDataSource

/**
 * The service state of one subscription, followed while its listeners are set up. Each one is told
 * to the cellular connected and cellular generation trigger sources.
 */
@Suppress("DEPRECATION")
class PhoneStateRepositoryImpl(
    private val telephonyManager: TelephonyManager,
    private val cellularConnected: TriggerDataSource<CellularConnectionState>,
    private val cellularGeneration: TriggerDataSource<CellularGenerationType>,
) : PhoneStateRepository {
    private val listener = object : PhoneStateListener() {
        override fun onServiceStateChanged(state: ServiceState) {
            reportCellular(state)
        }
    }

    fun initialiseListeners() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE)
    }

    fun releaseListeners() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
    }

    // Connected while registered for cellular data, to the generation of the network's technology.
    private fun reportCellular(state: ServiceState) {
        // Only a WWAN registration in the packet-switched domain counts. domain is a bit mask, so
        // a registration for both the circuit- and packet-switched domains still matches, while a
        // voice-only registration gives null and so disconnected.
        val data = state.networkRegistrationInfoList.firstOrNull {
            it.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                it.domain and NetworkRegistrationInfo.DOMAIN_PS != 0 && it.isRegistered
        }
        cellularConnected.report(if (data != null) CellularConnectionState.CONNECTED else CellularConnectionState.DISCONNECTED)
        // For example, NETWORK_TYPE_LTE finds FOUR_G_CONNECTED. A technology in none of the sets,
        // or no data registration, gives null.
        val generation = GENERATIONS.entries.firstOrNull { data?.accessNetworkTechnology in it.value }?.key
        // A generation left is reported disconnected before the new one connected.
        val previous = cellularGeneration.state
        // If the source's state is FOUR_G_CONNECTED and NR takes over, FOUR_G_DISCONNECTED is
        // reported and then FIVE_G_CONNECTED. If data is lost, only FOUR_G_DISCONNECTED is
        // reported. A previous state with no entry in DISCONNECTED reports only the new
        // generation.
        if (previous != generation) {
            DISCONNECTED[previous]?.let(cellularGeneration::report)
            generation?.let(cellularGeneration::report)
        }
    }

    private companion object {
        // The network technologies of each generation.
        val GENERATIONS = mapOf(
            CellularGenerationType.TWO_G_CONNECTED to setOf(
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM,
            ),
            CellularGenerationType.THREE_G_CONNECTED to setOf(
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            ),
            CellularGenerationType.FOUR_G_CONNECTED to setOf(TelephonyManager.NETWORK_TYPE_LTE),
            CellularGenerationType.FIVE_G_CONNECTED to setOf(TelephonyManager.NETWORK_TYPE_NR),
        )
        /**
         * Pairs each connected generation with the value reported when it is left; the
         * disconnected values have no entry of their own.
         */
        val DISCONNECTED = mapOf(
            CellularGenerationType.TWO_G_CONNECTED to CellularGenerationType.TWO_G_DISCONNECTED,
            CellularGenerationType.THREE_G_CONNECTED to CellularGenerationType.THREE_G_DISCONNECTED,
            CellularGenerationType.FOUR_G_CONNECTED to CellularGenerationType.FOUR_G_DISCONNECTED,
            CellularGenerationType.FIVE_G_CONNECTED to CellularGenerationType.FIVE_G_DISCONNECTED,
        )
    }
}
