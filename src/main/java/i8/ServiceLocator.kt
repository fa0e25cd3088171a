/*
 * Declares, in one interface, every shared object the SDK's parts reach one another through: the
 * application and its config, the storage, device, phone-state, consent, config and preference
 * stores, the task and job machinery, config parsing and updating, and one trigger data source for
 * each device event. Callers hold a ServiceLocator and ask it for what they need instead of
 * building it, so the implementation alone decides how each object is made and whether one
 * instance is shared. Properties and getter functions differ here only in form, and the interface
 * fixes no order of calls.
 */
package i8

import android.app.Application
import app.data.store.AppVisibilityRepository
import app.data.store.DeviceRepositoryImpl
import app.data.store.StorageRepositoryImpl
import app.storage.StorageMigrator
import app.task.JobScheduler
import app.task.TaskFactory
import app.task.TaskManager
import app.telephony.PhoneStateRepositoryImpl
import app.trigger.SubscriptionManager
import config.SdkConfig
import repository.ConsentRepository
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
import app.versioncheck.jobs.ScheduleJsonMapper
import config.ConfigOverridesJsonMapper
import config.ConfigResponseParser
import config.ConfigUpdater
import config.CrossTaskDelaysJson
import crash.CrashReporter
import datausage.DataUsageLimitsMapper
import preferences.Preferences
import repository.ConfigRepository
import schedule.ScheduleConfigJsonMapper

/**
 * The SDK's service locator: where its parts find one another.
 */
interface ServiceLocator {
    val configResponseParser: ConfigResponseParser
    val crashReporter: CrashReporter
    val crossTaskDelaysJson: CrossTaskDelaysJson
    val scheduleJsonMapper: ScheduleJsonMapper

    // Made on first use by ScheduleJsonMapper and kept here.
    var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper?
    var _dataUsageLimitsMapper: DataUsageLimitsMapper?

    val taskFactory: TaskFactory
    val appVisibilityRepository: AppVisibilityRepository
    val databaseMigrator: StorageMigrator

    fun getApplication(): Application

    fun getConfig(): SdkConfig

    /**
     * Returns repository.TaskState, not the app.trigger.TaskState imported above that the cell
     * trigger source emits; the full name is what keeps the two apart, so do not shorten it.
     */
    fun getTaskState(): repository.TaskState

    fun getConsentRepository(): ConsentRepository

    fun getStorageRepository(): StorageRepositoryImpl

    fun getDeviceRepository(): DeviceRepositoryImpl

    /**
     * A list, so callers must be ready for more than one phone state repository or for none at
     * all.
     */
    fun getPhoneStateRepositories(): List<PhoneStateRepositoryImpl>

    fun getSubscriptionManager(): SubscriptionManager

    fun getTaskManager(): TaskManager

    fun getJobScheduler(): JobScheduler

    fun getPreferences(): Preferences

    fun getConfigRepository(): ConfigRepository

    fun getConfigUpdater(): ConfigUpdater

    /**
     * Unlike its neighbours this accessor has no get prefix, so search for it by this exact name.
     */
    fun configOverridesJson(): ConfigOverridesJsonMapper

    /**
     * Each trigger getter fixes the type of value its source emits. Some return
     * BroadcastTriggerDataSource and the rest the plain TriggerDataSource, so code that needs the
     * broadcast type must use a getter that declares it.
     */
    fun getAppLifecycleTriggerDataSource(): TriggerDataSource<Boolean>
    fun getAppBucketTriggerDataSource(): TriggerDataSource<Int>
    fun getAudioStateTriggerDataSource(): TriggerDataSource<Int>
    fun getBatteryStateTriggerDataSource(): BroadcastTriggerDataSource<Task>
    fun getCallStateTriggerDataSource(): BroadcastTriggerDataSource<CallState>
    fun getCellTriggerDataSource(): TriggerDataSource<TaskState>
    fun getCellularConnectedTriggerDataSource(): TriggerDataSource<CellularConnectionState>
    fun getCellularGenerationDataSource(): TriggerDataSource<CellularGenerationType>
    fun getConnectionChangedTriggerDataSource(): TriggerDataSource<ConnectionChangeType>
    /**
     * Boot and shutdown carry Unit: the event itself is the whole signal, with no value attached.
     */
    fun getDeviceBootTriggerDataSource(): BroadcastTriggerDataSource<Unit>
    fun getDeviceShutdownTriggerDataSource(): BroadcastTriggerDataSource<Unit>
    fun getLocationExpiredTriggerDataSource(): TriggerDataSource<LocationTriggerType>
    fun getLocationHasImprovedTriggerDataSource(): TriggerDataSource<LocationTriggerType>
    fun getLocationSettingsUpdatedTriggerDataSource(): BroadcastTriggerDataSource<Boolean>
    fun getNetworkConnectedTriggerDataSource(): TriggerDataSource<NetworkEventType>
    fun getPowerConnectedStateTriggerDataSource(): BroadcastTriggerDataSource<PowerConnectionState>
    fun getScreenStateTriggerDataSource(): BroadcastTriggerDataSource<ScreenState>
    /**
     * Wi-Fi connection events carry a plain String, while the other Wi-Fi sources emit their own
     * enum-like types.
     */
    fun getWifiConnectedTriggerDataSource(): BroadcastTriggerDataSource<String>
    fun getWifiOnOffTriggerDataSource(): BroadcastTriggerDataSource<WifiOnOffType>
    fun getWifiScanTriggerDataSource(): BroadcastTriggerDataSource<WifiScanType>
    fun getWifiSsidMatcher(): WifiSsidMatcher
}
