/*
 * Lists the permission checks the SDK relies on, in two forms: yes-or-no answers and Int status
 * codes.
 */
package jb

/**
 * The permission answers the SDK asks for. A null Boolean or Int means the question does not apply
 * at the device's API level.
 */
interface PermissionSource {
    fun isPhoneStateBasicGranted(): Boolean?
    fun isNetworkStateGranted(): Boolean?
    fun isCoarseLocationGranted(): Boolean?
    fun isFineLocationGranted(): Boolean?
    fun isPhoneStateGranted(): Boolean?
    fun isLocationPermissionGranted(): Boolean
    fun isBackgroundLocationGranted(): Boolean?
    fun isLocationAccessible(): Boolean
    fun hasStoragePermission(): Boolean
    fun hasFineLocationPermission(): Boolean
    fun hasWifiStatePermission(): Boolean
    /**
     * The Int getters return a status code rather than a yes or no; only the phone-state-basic and
     * background-location ones may be null.
     */
    fun getPhoneStateStatus(): Int
    fun getPhoneStateBasicStatus(): Int?
    fun getFineLocationStatus(): Int
    fun getCoarseLocationStatus(): Int
    fun getBackgroundLocationStatus(): Int?
}
