package nrstate

import device.DeviceSdk

/** Reads the 5G NR state with the matcher, for the device's Android version, from the phone's data when there is some. */
open class NrStateReader(
    val nrStateRegexMatcher: NrStateRegexMatcher,
    val deviceSdk: DeviceSdk,
    val phoneDataSource: PhoneDataSource?,
)
