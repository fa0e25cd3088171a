/*
 * Implementations keep state between calls, so the reads reflect the last update only after
 * extract has run following it.
 */
package n8

import android.telephony.ServiceState
import config.FiveGConfig

/**
 * Reads the NR (5G) fields of a service state: update hands in the state and the 5G settings,
 * extract reads them, the read methods give what was read (null when absent).
 */
interface SignalStrengthReader {
    fun update(serviceState: ServiceState, fiveGConfig: FiveGConfig)
    fun extract()
    fun readNrState(): String?
    fun readNrBearer(): String?
    fun readNrFrequencyRange(): String?
}
