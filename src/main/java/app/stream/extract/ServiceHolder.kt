/*
 * Holds an untyped service and an optional config, filled by one of three constructors: a
 * repository with a factory, a possibly null eUICC manager with an SDK, or a compiled regex.
 */
package app.stream.extract

import android.telephony.euicc.EuiccManager
import device.DeviceSdk
import repository.NetworkStateRepository
import z4.TelephonyFactory
import java.util.regex.Pattern

class ServiceHolder {
    val service: Any?
    var config: Any? = null

    constructor(networkStateRepository: NetworkStateRepository, telephonyFactory: TelephonyFactory) {
        service = networkStateRepository
        config = telephonyFactory
    }

    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk) {
        service = euiccManager
        config = deviceSdk
    }

    /**
     * Config stays null here. An invalid pattern makes Pattern.compile throw
     * PatternSyntaxException.
     */
    constructor(regexPattern: String) {
        service = Pattern.compile(regexPattern)
    }
}
