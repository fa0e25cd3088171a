/*
 * Answers permission questions by combining the device's SDK level with the context's permission
 * checks. The Boolean? checks have three values: null means the permission is not checked on this
 * SDK, and otherwise they return true or false. The cut-offs are below M for all of them, below Q
 * for background location and below API 33 for basic phone state. The Int status methods return
 * PermissionCompat status codes, and the combined checks build on both kinds.
 */
package permission.checks

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import a0.PermissionCompat
import c.AndroidVersion
import device.DeviceSdk
import jb.PermissionSource

class PermissionChecker(context: Application, val deviceSdk: DeviceSdk) :
    PermissionSource {

    val context: Context = context

    @SuppressLint("NewApi")
    fun checkPermissionGranted(permission: String?): Boolean? {
        if (deviceSdk.isAtLeastM()) return context.checkSelfPermission(permission!!) == PackageManager.PERMISSION_GRANTED
        return null
    }

    @SuppressLint("NewApi")
    fun getPermissionStatus(permission: String): Int {
        return PermissionCompat.checkSelfPermission(context, permission)
    }

    @SuppressLint("InlinedApi")
    override fun isPhoneStateBasicGranted(): Boolean? = if (deviceSdk.sdkInt >= Build.VERSION_CODES.TIRAMISU) checkPermissionGranted(Manifest.permission.READ_BASIC_PHONE_STATE) == true else null

    override fun isNetworkStateGranted(): Boolean? = checkPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)

    override fun isCoarseLocationGranted(): Boolean? = checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun isFineLocationGranted(): Boolean? = checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun isPhoneStateGranted(): Boolean? = checkPermissionGranted(Manifest.permission.READ_PHONE_STATE)

    /**
     * True when both location results are null, as below M, or when either grant is present. For
     * example, coarse false with fine true gives true.
     */
    override fun isLocationPermissionGranted(): Boolean =
        (isCoarseLocationGranted() == null && isFineLocationGranted() == null)
                || isCoarseLocationGranted() == true || isFineLocationGranted() == true

    @SuppressLint("InlinedApi")
    override fun isBackgroundLocationGranted(): Boolean? = if(deviceSdk.isAtLeastQ()) checkPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null

    /**
     * Needs the Wi-Fi state permission plus a location grant. The two target SDK branches together
     * cover every target, so a fine grant passes either way, and a coarse grant passes too. Below
     * M both location checks return null, so this is false there even though
     * isLocationPermissionGranted returns true.
     */
    override fun isLocationAccessible(): Boolean = hasWifiStatePermission() &&
            ((AndroidVersion.getTargetSdkVersion(context) >= 29 && isFineLocationGranted() == true)
            || (AndroidVersion.getTargetSdkVersion(context) <= 28 && isFineLocationGranted() == true)
            || isCoarseLocationGranted() == true)

    /**
     * Either one of the two storage permissions is enough for true.
     */
    override fun hasStoragePermission(): Boolean = getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            || getPermissionStatus(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    override fun hasFineLocationPermission(): Boolean = getPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override fun hasWifiStatePermission(): Boolean = getPermissionStatus(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED

    override fun getPhoneStateStatus(): Int = getPermissionStatus(Manifest.permission.READ_PHONE_STATE)

    @SuppressLint("InlinedApi")
    override fun getPhoneStateBasicStatus(): Int? = if (deviceSdk.sdkInt >= Build.VERSION_CODES.TIRAMISU) getPermissionStatus(Manifest.permission.READ_BASIC_PHONE_STATE) else null

    override fun getFineLocationStatus(): Int = getPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun getCoarseLocationStatus(): Int = getPermissionStatus(Manifest.permission.ACCESS_COARSE_LOCATION)

    @SuppressLint("InlinedApi")
    override fun getBackgroundLocationStatus(): Int? = if(deviceSdk.isAtLeastQ()) getPermissionStatus(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
}
