package phonestate

import app.telephony.PhoneStateRepository
import device.DeviceSdk
import nrstate.NrStateRegexMatcher
import nrstate.PhoneDataSource
import repository.ConfigRepository

/** Filters the phone state a repository gives, reading its 5G NR state with the config's settings. */
class PhoneStateFilter(
    val phoneStateRepository: PhoneStateRepository,
    val nrStateRegexMatcher: NrStateRegexMatcher,
    val configRepository: ConfigRepository,
    val deviceSdk: DeviceSdk,
    val phoneDataSource: PhoneDataSource?,
)
