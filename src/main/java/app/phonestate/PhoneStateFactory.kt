/*
 * Builds PhoneStateFilter objects that share the factory's matcher, config, SDK and optional data
 * source, with each filter reading its own PhoneStateRepository.
 */
package app.phonestate

import device.DeviceSdk
import repository.ConfigRepository
import phonestate.PhoneStateFilter
import app.telephony.PhoneStateRepository
import nrstate.NrStateRegexMatcher
import nrstate.PhoneDataSource

class PhoneStateFactory(
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val configRepository: ConfigRepository,
    private val deviceSdk: DeviceSdk,
    private val phoneDataSource: PhoneDataSource?
) {
    /**
     * Returns a new filter on every call, and passes phoneDataSource on even when it is null.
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
