package i8

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import app.data.store.AppVisibilityRepository
import app.data.store.ConsentRepositoryImpl
import app.data.store.DeviceRepositoryImpl
import app.data.store.StorageRepositoryImpl
import app.jobresult.common.ScheduleConfigMapper
import app.jobresult.mapper.JobResultMappers
import app.jobresult.mapper.JobResultToStringMapper
import app.jobresult.mapper.Mapper
import app.jobresult.mapper.TaskRequestFactory
import app.mapping.JobResultEntityMapper
import app.repository.JobResultRepository
import app.repository.TaskStatsRepository
import app.storage.StorageMigrator
import app.system.SystemStatus
import app.task.JobScheduler
import app.task.TaskFactory
import app.task.TaskManager
import app.task.TaskScheduler
import app.telephony.PhoneStateRepositoryImpl
import app.throughput.JobFactory
import app.factory.TestFactory
import app.job.JobIdFactory
import app.location.ExoPlayerEventListenerFactory
import app.phonestate.PhoneStateFactory
import app.throughput.ServerResponseTest
import app.throughput.TestType
import app.throughput.ThroughputUploadTest
import app.throughput.VideoTestTask
import app.versioncheck.jobs.DefaultHttpDataSourceFactoryProvider
import app.versioncheck.jobs.ExoPlayerVersionChecker
import app.versioncheck.jobs.VideoListenerProvider
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import config.JobConfigJsonMapper
import dependencies.DependenciesChecker
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import device.DeviceSdk
import events.EventRecorder
import livecheck.LiveVideoCheckerFactory
import mapper.VideoMeasurementResultMapper
import network.ThreadTrafficTagger
import nrstate.NrStateRegexMatcher
import org.json.JSONObject
import remoteurl.RemoteUrlResponseMapper
import versions.DependencyVersion
import java.util.concurrent.Executors
import app.trigger.SubscriptionManager
import app.trigger.TriggerFactory
import config.SdkConfig
import database.ScheduledTasksTable
import datausage.TaskNetworkStatsCollectorFactory
import datetime.DateTimeRepository
import lb.TaskListRepository
import preferences.SdkPreferenceRepository
import repository.ConnectionRepository
import repository.LocationRepository
import repository.NetworkStateRepository
import repository.PrivacyRepository
import repository.SharedJobDataRepository
import repository.TaskRepository
import scheduling.ScheduledTaskLoader
import store.TaskStore
import table.JobResultsTable
import task.BaseTask
import telephony.Telephony
import usage.DataUsageReader
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.data.store.ConfigRepositoryImpl
import app.data.store.KeyValueStore
import app.storage.DatabaseHelper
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
import database.DataSource
import datausage.DataUsageLimitsMapper
import gb.DelayConfigMapper
import preferences.Preferences
import repository.ConfigRepository
import schedule.ScheduleConfigJsonMapper
import table.KeyValueTable

/**
 * The app's service locator. Each part is made on first use and kept.
 */
open class AppServiceLocator(private val application: Application) : ServiceLocator {
    private val dataSource by lazy { DataSource(DatabaseHelper(application, DATABASE_VERSION), listOf(KeyValueTable, JobResultsTable)) }
    private val keyValueStore by lazy { KeyValueStore(dataSource, KeyValueTable) }
    private val configRepositoryImpl by lazy { ConfigRepositoryImpl(this) }
    private val updater by lazy { ConfigUpdater(this) }
    private val overridesJsonMapper by lazy { ConfigOverridesJsonMapper() }

    override val configResponseParser by lazy { ConfigResponseParser(this) }
    override val crashReporter by lazy { CrashReporter() }
    override val crossTaskDelaysJson by lazy { CrossTaskDelaysJson(DelayConfigMapper(), crashReporter) }
    override val scheduleJsonMapper by lazy { ScheduleJsonMapper(this) }
    override var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper? = null
    override var _dataUsageLimitsMapper: DataUsageLimitsMapper? = null

    // The SDK's settings; the config endpoint is the "sdk.configEndpoint" system property.
    @Volatile
    var sdkConfig = SdkConfig(true, System.getProperty("sdk.configEndpoint", ""))

    // The jobs tasks can run, by the TestType name each reports. When a job runs, it reads its
    // settings from the config of its task.
    val jobCreators = HashMap<String, (taskId: String) -> BaseTask>().apply {
        put(TestType.VIDEO.name) { _ ->
            VideoTestTask(
                testFactory, videoMeasurementResultMapper, dateTimeRepository, sharedJobDataRepository, jobIdFactory,
                deviceSdk, phoneStateFilter, exoPlayerVersionChecker, videoListenerProvider, exoPlayerEventListenerFactory,
                defaultHttpDataSourceFactoryProvider, remoteUrlResponseMapper, liveVideoCheckerFactory, null,
                dependenciesChecker, dependencyVersion,
            ).apply { readSettings = { jobConfig = jobConfigJsonMapper.videoJobConfig(overridesFor(it)) } }
        }
        put(TestType.THROUGHPUT_UPLOAD.name) { _ ->
            ThroughputUploadTest(
                application, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, continuousNetworkDetector,
                serviceStateDetector, connectionRepository,
            ).apply { readSettings = { config = jobConfigJsonMapper.uploadJobConfig(overridesFor(it)) } }
        }
        put(TestType.THROUGHPUT_SERVER_RESPONSE.name) { _ ->
            ServerResponseTest(
                application, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, continuousNetworkDetector,
                serviceStateDetector, object : LocationRepository {}, connectionRepository,
            ).apply { readSettings = { config = jobConfigJsonMapper.serverResponseJobConfig(overridesFor(it)) } }
        }
    }

    // The parts the jobs are built from, each made once.
    private val deviceSdk by lazy { DeviceSdk() }
    private val testFactory by lazy { TestFactory(application, ThreadTrafficTagger(deviceSdk), null) }
    private val jobIdFactory by lazy { JobIdFactory() }
    private val eventRecorder by lazy { EventRecorder() }
    private val continuousNetworkDetector by lazy {
        ContinuousNetworkDetector(testFactory.connectivityInfo, null, Executors.defaultThreadFactory())
    }
    private val serviceStateDetector by lazy { ServiceStateDetector(application, testFactory.screenStateDetector) }
    private val sharedJobDataRepository by lazy { SharedJobDataRepository() }
    private val connectionRepository by lazy { ConnectionRepository() }
    private val phoneStateFilter by lazy {
        PhoneStateFactory(NrStateRegexMatcher(), configRepositoryImpl, deviceSdk, null)
            .createPhoneStateFilter(phoneStateRepositoryList.first())
    }
    private val videoMeasurementResultMapper by lazy { VideoMeasurementResultMapper() }
    private val exoPlayerVersionChecker by lazy { ExoPlayerVersionChecker() }
    private val videoListenerProvider by lazy { VideoListenerProvider(exoPlayerVersionChecker) }
    private val exoPlayerEventListenerFactory by lazy { ExoPlayerEventListenerFactory() }
    private val defaultHttpDataSourceFactoryProvider by lazy { DefaultHttpDataSourceFactoryProvider() }
    private val remoteUrlResponseMapper by lazy { RemoteUrlResponseMapper() }
    private val liveVideoCheckerFactory by lazy { LiveVideoCheckerFactory(DefaultHttpDataSource.Factory()) }
    private val dependenciesChecker by lazy { DependenciesChecker() }
    private val dependencyVersion by lazy { DependencyVersion(dependenciesChecker) }
    // parseAdaptiveConfig reports through a CrashReporter host.
    private val jobConfigJsonMapper by lazy { JobConfigJsonMapper(ScheduleJsonMapper(crashReporter)) }

    // The settings of a task's jobs: its config overrides over the config's own.
    private fun overridesFor(taskName: String) = JSONObject(configRepositoryImpl.getConfigForTask(taskName).overrides.json)

    private val dateTimeRepository by lazy { DateTimeRepository() }
    private val telephonyManager by lazy { application.getSystemService(TelephonyManager::class.java)!! }
    private val taskStateInstance by lazy { repository.TaskState(keyValueStore) }
    private val consentRepositoryImpl by lazy { ConsentRepositoryImpl(keyValueStore) }
    private val storageRepositoryImpl by lazy { StorageRepositoryImpl(keyValueStore) }
    private val deviceRepositoryImpl by lazy { DeviceRepositoryImpl(application) }
    private val phoneStateRepositoryList by lazy { listOf(PhoneStateRepositoryImpl(telephonyManager)) }
    private val taskListRepository by lazy { TaskListRepository() }
    private val subscriptionManagerInstance by lazy {
        SubscriptionManager(application, listOf(
            getBatteryStateTriggerDataSource(), getCallStateTriggerDataSource(), getDeviceBootTriggerDataSource(),
            getDeviceShutdownTriggerDataSource(), getLocationSettingsUpdatedTriggerDataSource(),
            getPowerConnectedStateTriggerDataSource(), getScreenStateTriggerDataSource(),
            getWifiConnectedTriggerDataSource(), getWifiOnOffTriggerDataSource(), getWifiScanTriggerDataSource(),
        ))
    }
    private val taskRequestFactory by lazy {
        TaskRequestFactory(
            dateTimeRepository, TriggerFactory(this), JobFactory(jobCreators), object : JobResultRepository {},
            ScheduleConfigMapper(), SharedJobDataRepository(), object : PrivacyRepository {},
            object : SystemStatus {},
            TaskNetworkStatsCollectorFactory(Telephony(telephonyManager), object : DataUsageReader {}, dateTimeRepository,
                object : NetworkStateRepository {}, 1),
            object : TaskStatsRepository {}, configRepositoryImpl, object : LocationRepository {}, ConnectionRepository(),
        )
    }
    private val taskManagerInstance by lazy {
        TaskManager(
            TaskScheduler(
                Handler(Looper.getMainLooper()),
                JobResultEntityMapper(dateTimeRepository, JobResultToStringMapper(JobResultMappers())),
                dataSource, JobResultsTable,
            ),
            taskListRepository,
        )
    }
    private val jobSchedulerInstance by lazy { JobScheduler(taskRequestFactory, taskManagerInstance) }

    override val taskFactory by lazy { TaskFactory(taskRequestFactory) }
    override val appVisibilityRepository by lazy { AppVisibilityRepository(getAppLifecycleTriggerDataSource()) }

    // The legacy database: its key-value table; its scheduled tasks are not carried over.
    override val databaseMigrator by lazy {
        val legacyHelper = object : SQLiteOpenHelper(application, "sdk-legacy-database", null, 1) {
            override fun onCreate(database: SQLiteDatabase) {}
            override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val noLegacyTasks = object : Mapper<Any?, Any?> {
            override fun toEntity(model: Any?): Any? = null
            override fun toModel(entity: Any?): Any? = null
        }
        StorageMigrator(
            ScheduledTaskLoader(TaskStore(legacyHelper), noLegacyTasks, ScheduledTasksTable()), taskListRepository,
            KeyValueStore(DataSource(legacyHelper, listOf(KeyValueTable)), KeyValueTable), keyValueStore,
            SdkPreferenceRepository(keyValueStore), taskStateInstance,
        )
    }

    override fun getApplication(): Application = application

    override fun getConfig(): SdkConfig = sdkConfig

    override fun getTaskState(): repository.TaskState = taskStateInstance

    override fun getConsentRepository(): ConsentRepositoryImpl = consentRepositoryImpl

    override fun getStorageRepository() = storageRepositoryImpl

    override fun getDeviceRepository() = deviceRepositoryImpl

    override fun getPhoneStateRepositories() = phoneStateRepositoryList

    override fun getSubscriptionManager() = subscriptionManagerInstance

    override fun getTaskManager() = taskManagerInstance

    override fun getJobScheduler() = jobSchedulerInstance

    fun getTaskRepository(): TaskRepository = taskListRepository

    override fun getPreferences(): Preferences = keyValueStore

    override fun getConfigRepository(): ConfigRepository = configRepositoryImpl

    override fun getConfigUpdater(): ConfigUpdater = updater

    override fun configOverridesJson(): ConfigOverridesJsonMapper = overridesJsonMapper

    // Reported by the SDK's own app, telephony, location and network code.
    private val appLifecycleTriggerDataSourceInstance by lazy { TriggerDataSource<Boolean>() }
    private val appBucketTriggerDataSourceInstance by lazy { TriggerDataSource<Int>() }
    private val audioStateTriggerDataSourceInstance by lazy { TriggerDataSource<Int>() }
    private val cellTriggerDataSourceInstance by lazy { TriggerDataSource<TaskState>() }
    private val cellularConnectedTriggerDataSourceInstance by lazy { TriggerDataSource<CellularConnectionState>() }
    private val cellularGenerationDataSourceInstance by lazy { TriggerDataSource<CellularGenerationType>() }
    private val connectionChangedTriggerDataSourceInstance by lazy { TriggerDataSource<ConnectionChangeType>() }
    private val locationExpiredTriggerDataSourceInstance by lazy { TriggerDataSource<LocationTriggerType>() }
    private val locationHasImprovedTriggerDataSourceInstance by lazy { TriggerDataSource<LocationTriggerType>() }
    private val networkConnectedTriggerDataSourceInstance by lazy { TriggerDataSource<NetworkEventType>() }

    private val batteryStateTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY)) { _, intent ->
            if (intent.action == Intent.ACTION_BATTERY_LOW) Task.LOW else Task.OK
        }
    }
    private val callStateTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { _, intent ->
            // Ringing is no change: the call starts off hook.
            when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
                TelephonyManager.EXTRA_STATE_OFFHOOK -> CallState.ON_CALL
                TelephonyManager.EXTRA_STATE_IDLE -> CallState.NOT_ON_CALL
                else -> null
            }
        }
    }
    private val deviceBootTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_BOOT_COMPLETED)) { _, _ -> }
    }
    private val deviceShutdownTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_SHUTDOWN)) { _, _ -> }
    }
    private val locationSettingsUpdatedTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(LocationManager.PROVIDERS_CHANGED_ACTION)) { context, _ ->
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
    private val powerConnectedStateTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED)) { _, intent ->
            if (intent.action == Intent.ACTION_POWER_CONNECTED) PowerConnectionState.CONNECTED else PowerConnectionState.DISCONNECTED
        }
    }
    private val screenStateTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF)) { _, intent ->
            if (intent.action == Intent.ACTION_SCREEN_ON) ScreenState.SCREEN_ON else ScreenState.SCREEN_OFF
        }
    }
    private val wifiConnectedTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { context, intent ->
            // The SSID of the connected network without its quotes, empty when none is connected.
            @Suppress("DEPRECATION")
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            if (networkInfo?.isConnected == true) {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                @Suppress("DEPRECATION")
                wifiManager.connectionInfo?.ssid.orEmpty().removeSurrounding("\"")
            } else {
                ""
            }
        }
    }
    private val wifiOnOffTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(WifiManager.WIFI_STATE_CHANGED_ACTION)) { _, intent ->
            // Enabling and disabling are passing states, not reported.
            when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                WifiManager.WIFI_STATE_ENABLED -> WifiOnOffType.ON
                WifiManager.WIFI_STATE_DISABLED -> WifiOnOffType.OFF
                else -> null
            }
        }
    }
    private val wifiScanTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) { _, _ -> WifiScanType.WIFI_SCAN_AVAILABLE }
    }

    override fun getAppLifecycleTriggerDataSource() = appLifecycleTriggerDataSourceInstance
    override fun getAppBucketTriggerDataSource() = appBucketTriggerDataSourceInstance
    override fun getAudioStateTriggerDataSource() = audioStateTriggerDataSourceInstance
    override fun getBatteryStateTriggerDataSource() = batteryStateTriggerDataSourceInstance
    override fun getCallStateTriggerDataSource() = callStateTriggerDataSourceInstance
    override fun getCellTriggerDataSource() = cellTriggerDataSourceInstance
    override fun getCellularConnectedTriggerDataSource() = cellularConnectedTriggerDataSourceInstance
    override fun getCellularGenerationDataSource() = cellularGenerationDataSourceInstance
    override fun getConnectionChangedTriggerDataSource() = connectionChangedTriggerDataSourceInstance
    override fun getDeviceBootTriggerDataSource() = deviceBootTriggerDataSourceInstance
    override fun getDeviceShutdownTriggerDataSource() = deviceShutdownTriggerDataSourceInstance
    override fun getLocationExpiredTriggerDataSource() = locationExpiredTriggerDataSourceInstance
    override fun getLocationHasImprovedTriggerDataSource() = locationHasImprovedTriggerDataSourceInstance
    override fun getLocationSettingsUpdatedTriggerDataSource() = locationSettingsUpdatedTriggerDataSourceInstance
    override fun getNetworkConnectedTriggerDataSource() = networkConnectedTriggerDataSourceInstance
    override fun getPowerConnectedStateTriggerDataSource() = powerConnectedStateTriggerDataSourceInstance
    override fun getScreenStateTriggerDataSource() = screenStateTriggerDataSourceInstance
    override fun getWifiConnectedTriggerDataSource() = wifiConnectedTriggerDataSourceInstance
    override fun getWifiOnOffTriggerDataSource() = wifiOnOffTriggerDataSourceInstance
    override fun getWifiScanTriggerDataSource() = wifiScanTriggerDataSourceInstance

    // Each SSID trigger gets its own matcher, as each task has its own regex.
    override fun getWifiSsidMatcher() = WifiSsidMatcher()

    companion object {
        private const val DATABASE_VERSION = 1

        // The locator the app made on its start.
        lateinit var instance: AppServiceLocator
    }
}
