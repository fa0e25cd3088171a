package app.phonestate

import app.device.DeviceSdk
import app.repository.ConfigRepository
import app.telephony.PhoneStateFilter
import app.telephony.PhoneStateRepository
import app.radio.NrStateRegexMatcher
import app.radio.PhoneDataSource

/**
 * phoneDataSource may be null and is handed to every filter unchanged.
 */
class PhoneStateFactory(
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val configRepository: ConfigRepository,
    private val deviceSdk: DeviceSdk,
    private val phoneDataSource: PhoneDataSource?
) {
    /**
     * Each call builds a new filter; only the repository differs between calls.
     */
    fun createPhoneStateFilter(phoneStateRepository: PhoneStateRepository): PhoneStateFilter {
        return PhoneStateFilter(
            phoneStateRepository,
            nrStateRegexMatcher,
            configRepository,
            deviceSdk,
            phoneDataSource
        )
    }
}
