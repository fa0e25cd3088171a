/*
 * Asks the context whether this process holds ACCESS_NETWORK_STATE, checking again on every call.
 */
package device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

/**
 * Whether this app may read the network state.
 */
class NetworkStatePermission(private val context: Context) {

    /**
     * Passing this process's own pid and uid makes it a check of this app.
     */
    fun hasNetworkStatePermission(): Boolean =
        context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(), Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED
}
