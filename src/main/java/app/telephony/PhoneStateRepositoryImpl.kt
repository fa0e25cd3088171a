package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/** The service state of one subscription, followed while its listeners are set up. */
@Suppress("DEPRECATION")
class PhoneStateRepositoryImpl(private val telephonyManager: TelephonyManager) : PhoneStateRepository {
    @Volatile
    var serviceState: ServiceState? = null
        private set

    private val listener = object : PhoneStateListener() {
        override fun onServiceStateChanged(state: ServiceState) {
            serviceState = state
        }
    }

    fun initialiseListeners() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE)
    }

    fun releaseListeners() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
    }
}
