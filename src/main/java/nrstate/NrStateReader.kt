/*
 * Pulls the NR state, bearer and frequency range out of a ServiceState by matching its toString
 * text against three regexes from FiveGConfig. Callers follow the SignalStrengthReader order:
 * update stores the inputs and clears old values, extract runs the three matches, and the read
 * methods return the cached strings.
 */
package nrstate

import android.telephony.ServiceState
import config.FiveGConfig
import device.DeviceSdk
import n8.SignalStrengthReader

/**
 * Reads the NR fields out of a ServiceState's text with the 5G settings' regexes.
 */
open class NrStateReader(
    val nrStateRegexMatcher: NrStateRegexMatcher,
    val deviceSdk: DeviceSdk,
    val phoneDataSource: PhoneDataSource?,
) : SignalStrengthReader {

    private var serviceState: ServiceState? = null
    private var fiveGConfig: FiveGConfig? = null
    /**
     * Cached match results; null until extract finds a match, and reset by every update.
     */
    private var nrState: String? = null
    private var nrBearer: String? = null
    private var nrFrequencyRange: String? = null

    /** Takes a new state; what was read from the last one is dropped. */
    override fun update(serviceState: ServiceState, fiveGConfig: FiveGConfig) {
        this.serviceState = serviceState
        this.fiveGConfig = fiveGConfig
        nrState = null
        nrBearer = null
        nrFrequencyRange = null
    }

    /** Reads the fields of the state last updated; before any update nothing is read. */
    override fun extract() {
        // Both inputs must be set; otherwise the fields stay as update left them, null.
        val text = serviceState?.toString() ?: return
        val config = fiveGConfig ?: return
        nrState = nrStateRegexMatcher.find(text, config.nrStateRegex)
        nrBearer = nrStateRegexMatcher.find(text, config.nrBearerRegex)
        nrFrequencyRange = nrStateRegexMatcher.find(text, config.nrFrequencyRangeRegex)
    }

    override fun readNrState(): String? = nrState

    override fun readNrBearer(): String? = nrBearer

    override fun readNrFrequencyRange(): String? = nrFrequencyRange
}
