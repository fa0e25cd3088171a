package device

import android.net.ConnectivityManager

/**
 * The device's connectivity service, null where the device has none.
 */
open class ConnectivityInfo(val connectivityManager: ConnectivityManager?)
