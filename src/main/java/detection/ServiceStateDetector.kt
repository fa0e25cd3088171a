/*
 * Registers a PhoneStateListener for service-state changes and forwards each change, with the
 * screen state at that moment, to one replaceable listener. start posts the registration to the
 * given looper, and stop undoes whatever registration has already run. Several detectors can
 * exist, each with its own telephony registration.
 */
package detection

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/**
 * Tells its listener of the phone's service state changes, with whether the screen was on.
 */
@Suppress("DEPRECATION")
open class ServiceStateDetector(context: Context, private val screenStateDetector: ScreenStateDetector) {

    fun interface Listener {
        fun onServiceStateChanged(serviceState: ServiceState, screenOn: Boolean)
    }

    /**
     * Read on each callback, so it can be set or changed after start; while it is null, changes
     * are dropped.
     */
    var listener: Listener? = null
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private var phoneStateListener: PhoneStateListener? = null

    /**
     * The callbacks arrive on looper's thread.
     */
    fun start(looper: Looper) {
        // The PhoneStateListener is built inside the post because its constructor ties callbacks
        // to the looper of the thread that builds it.
        Handler(looper).post {
            val stateListener = object : PhoneStateListener() {
                override fun onServiceStateChanged(serviceState: ServiceState) {
                    // The screen state is read when the callback runs, not when the change
                    // happened.
                    listener?.onServiceStateChanged(serviceState, screenStateDetector.isScreenOn())
                }
            }
            phoneStateListener = stateListener
            // With no telephony service nothing is registered, but the field still holds the
            // listener.
            telephonyManager?.listen(stateListener, PhoneStateListener.LISTEN_SERVICE_STATE)
        }
    }

    fun stop() {
        // Only a registration that has already run can be undone, so stop has to follow the posted
        // start.
        phoneStateListener?.let { telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
        phoneStateListener = null
    }
}
