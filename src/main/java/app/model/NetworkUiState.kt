/*
 * Mutable network state made Parcelable through @Parcelize; unset fields default to -1,
 * NetworkConnectionType.NONE or empty strings.
 */
package app.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NetworkUiState(
    var networkTypeInt: Int = -1,
    var networkConnectionType: NetworkConnectionType = NetworkConnectionType.NONE,
    var networkConnectionTypeInt: Int = -1,
    var wifiSsid: String = "",
    var networkName: String = "",
) : Parcelable
