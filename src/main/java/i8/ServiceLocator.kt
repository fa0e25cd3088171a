package i8

import app.trigger.BroadcastTriggerDataSource
import app.trigger.CallState
import app.trigger.CellularConnectionState
import app.trigger.CellularGenerationType
import app.trigger.ConnectionChangeType
import app.trigger.LocationTriggerType
import app.trigger.NetworkEventType
import app.trigger.PowerConnectionState
import app.trigger.ScreenState
import app.trigger.Task
import app.trigger.TaskState
import app.trigger.TriggerDataSource
import app.trigger.WifiOnOffType
import app.trigger.WifiScanType
import app.trigger.WifiSsidMatcher

/** The SDK's service locator. */
interface ServiceLocator {
    fun getAppLifecycleTriggerDataSource(): TriggerDataSource<Boolean>
    fun getAppBucketTriggerDataSource(): TriggerDataSource<Int>
    fun getAudioStateTriggerDataSource(): TriggerDataSource<Int>
    fun getBatteryStateTriggerDataSource(): BroadcastTriggerDataSource<Task>
    fun getCallStateTriggerDataSource(): BroadcastTriggerDataSource<CallState>
    fun getCellTriggerDataSource(): TriggerDataSource<TaskState>
    fun getCellularConnectedTriggerDataSource(): TriggerDataSource<CellularConnectionState>
    fun getCellularGenerationDataSource(): TriggerDataSource<CellularGenerationType>
    fun getConnectionChangedTriggerDataSource(): TriggerDataSource<ConnectionChangeType>
    fun getDeviceBootTriggerDataSource(): BroadcastTriggerDataSource<Unit>
    fun getDeviceShutdownTriggerDataSource(): BroadcastTriggerDataSource<Unit>
    fun getLocationExpiredTriggerDataSource(): TriggerDataSource<LocationTriggerType>
    fun getLocationHasImprovedTriggerDataSource(): TriggerDataSource<LocationTriggerType>
    fun getLocationSettingsUpdatedTriggerDataSource(): BroadcastTriggerDataSource<Boolean>
    fun getNetworkConnectedTriggerDataSource(): TriggerDataSource<NetworkEventType>
    fun getPowerConnectedStateTriggerDataSource(): BroadcastTriggerDataSource<PowerConnectionState>
    fun getScreenStateTriggerDataSource(): BroadcastTriggerDataSource<ScreenState>
    fun getWifiConnectedTriggerDataSource(): BroadcastTriggerDataSource<String>
    fun getWifiOnOffTriggerDataSource(): BroadcastTriggerDataSource<WifiOnOffType>
    fun getWifiScanTriggerDataSource(): BroadcastTriggerDataSource<WifiScanType>
    fun getWifiSsidMatcher(): WifiSsidMatcher
}
