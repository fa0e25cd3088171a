/*
 * Builds and holds the SDK's object graph for one Application: the database and its stores, the
 * config repositories and mappers, the chain of task requests, scheduling and dispatch, the three
 * job kinds, and the trigger sources. Nearly every part is a lazy property, so the order of first
 * reads decides the order of construction, and several parts receive the locator itself to reach
 * the rest. Lazies that refer to each other do so only inside callbacks, which run later.
 * jobCreators and sdkConfig are the exceptions, filled while the locator is being constructed.
 */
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
import app.task.ExecutionChecker
import app.task.JobScheduler
import app.task.TaskDispatcher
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
import repository.NetworkStateRepositoryImpl
import repository.PrivacyRepository
import repository.SharedJobDataRepository
import repository.TaskRepository
import scheduling.ScheduledTaskLoader
import app.data.store.WifiNetworkTrigger
import app.traffic.NetworkTrafficRepository
import android.app.usage.UsageStatsManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.PhoneStateListener
import app.trigger.CallbackTriggerDataSource
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import network.LongRunningPipeline
import network.NetworkEventScheduler
import store.TaskStore
import table.JobResultsTable
import task.BaseTask
import telephony.Telephony
import usage.UidDataUsageReader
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
import app.location.LastLocationFetcher
import app.location.LocationClientConstants
import app.location.LocationClientFactory
import com.google.android.gms.location.LocationServiceHost
import location.request.LocationUpdateRequester
import measurement.LocationInfo
import android.os.Process
import app.data.store.DataUsageRepository
import app.mapping.SwitchableMapper
import app.task.TaskDataUsageRecorder
import table.TaskStatsTable

/**
 * The app's service locator. Each part is made on first use and kept.
 */
open class AppServiceLocator(private val application: Application) : ServiceLocator {
    /**
     * The first read opens the writable database and creates the key-value, job-result and
     * task-stats tables, so it does disk work on the reading thread. The stores, the usage
     * repository and the task scheduler all share this one instance.
     */
    private val dataSource by lazy { DataSource(DatabaseHelper(application, DATABASE_VERSION), listOf(KeyValueTable, JobResultsTable, TaskStatsTable)) }
    /**
     * Reads and writes the task-stats table of the shared database.
     */
    private val dataUsageRepository by lazy { DataUsageRepository(dataSource, SwitchableMapper(0), TaskStatsTable) }
    /**
     * Preferences, task state, consent, storage and the migrator's target all use this store, so
     * they see the same table.
     */
    private val keyValueStore by lazy { KeyValueStore(dataSource, KeyValueTable) }
    /**
     * Receives the locator itself, as do the updater and the response parser. Being lazy, each is
     * built only after the constructor has finished, when every delegate exists.
     */
    private val configRepositoryImpl by lazy { ConfigRepositoryImpl(this) }
    private val updater by lazy { ConfigUpdater(this) }
    private val overridesJsonMapper by lazy { ConfigOverridesJsonMapper() }

    override val configResponseParser by lazy { ConfigResponseParser(this) }
    /**
     * One reporter for the whole locator; the delay mapper and the job config mapper's schedule
     * mapper both log through it.
     */
    override val crashReporter by lazy { CrashReporter() }
    override val crossTaskDelaysJson by lazy { CrossTaskDelaysJson(DelayConfigMapper(), crashReporter) }
    /**
     * Built over the locator, unlike the schedule mapper inside jobConfigJsonMapper, which
     * receives the crash reporter.
     */
    override val scheduleJsonMapper by lazy { ScheduleJsonMapper(this) }
    override var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper? = null
    override var _dataUsageLimitsMapper: DataUsageLimitsMapper? = null

    // The SDK's settings; the config endpoint is the "sdk.configEndpoint" system property.
    @Volatile
    var sdkConfig = SdkConfig(true, System.getProperty("sdk.configEndpoint", ""))

    // The jobs tasks can run, by the TestType name each reports. When a job runs, it reads its
    // settings from the config of its task.
    val jobCreators = HashMap<String, (taskId: String) -> BaseTask>().apply {
        // The map is filled during construction, before the lazy delegates below exist. The
        // lambdas read them only when called, so no creator may run during construction. Each call
        // builds a new job. A TestType name with no entry finds no creator.
        put(TestType.VIDEO.name) { _ ->
            VideoTestTask(
                testFactory, videoMeasurementResultMapper, dateTimeRepository, sharedJobDataRepository, jobIdFactory,
                deviceSdk, phoneStateFilter, exoPlayerVersionChecker, videoListenerProvider, exoPlayerEventListenerFactory,
                defaultHttpDataSourceFactoryProvider, remoteUrlResponseMapper, liveVideoCheckerFactory, null,
                dependenciesChecker, dependencyVersion,
            ).apply { readSettings = { jobConfig = jobConfigJsonMapper.videoJobConfig(overridesFor(it)) } }
        }
        // The upload and server-response jobs receive the same event recorder, network detector
        // and service-state detector. Jobs of both kinds therefore share one event list, one
        // detector thread and one listener slot each.
        put(TestType.THROUGHPUT_UPLOAD.name) { _ ->
            ThroughputUploadTest(
                application, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, continuousNetworkDetector,
                serviceStateDetector, connectionRepository,
            ).apply { readSettings = { config = jobConfigJsonMapper.uploadJobConfig(overridesFor(it)) } }
        }
        // Receives the location repository as well, so any location it reads also reports to the
        // location triggers.
        put(TestType.THROUGHPUT_SERVER_RESPONSE.name) { _ ->
            ServerResponseTest(
                application, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, continuousNetworkDetector,
                serviceStateDetector, locationRepository, connectionRepository,
            ).apply { readSettings = { config = jobConfigJsonMapper.serverResponseJobConfig(overridesFor(it)) } }
        }
    }

    // The parts the jobs are built from, each made once.
    private val deviceSdk by lazy { DeviceSdk() }
    private val jobIdFactory by lazy { JobIdFactory() }
    private val eventRecorder by lazy { EventRecorder() }
    /**
     * Starts with no listener, so changes are dropped until one is set. The JDK's default thread
     * factory makes non-daemon threads.
     */
    private val continuousNetworkDetector by lazy {
        ContinuousNetworkDetector(testFactory.connectivityInfo, null, Executors.defaultThreadFactory())
    }
    /**
     * Uses the screen detector inside testFactory, so its first read also builds the test factory
     * and the location update requester.
     */
    private val serviceStateDetector by lazy { ServiceStateDetector(application, testFactory.screenStateDetector) }
    private val sharedJobDataRepository by lazy { SharedJobDataRepository() }
    private val connectionRepository by lazy { ConnectionRepository() }
    /**
     * Needs the first phone-state repository, so its first read builds the telephony manager and
     * both cellular trigger sources.
     */
    private val phoneStateFilter by lazy {
        PhoneStateFactory(NrStateRegexMatcher(), configRepositoryImpl, deviceSdk, null)
            .createPhoneStateFilter(phoneStateRepositoryList.first())
    }
    private val videoMeasurementResultMapper by lazy { VideoMeasurementResultMapper() }
    /**
     * Shared by the video listener provider and the video jobs, so both rely on one version check.
     */
    private val exoPlayerVersionChecker by lazy { ExoPlayerVersionChecker() }
    private val videoListenerProvider by lazy { VideoListenerProvider(exoPlayerVersionChecker) }
    private val exoPlayerEventListenerFactory by lazy { ExoPlayerEventListenerFactory() }
    private val defaultHttpDataSourceFactoryProvider by lazy { DefaultHttpDataSourceFactoryProvider() }
    private val remoteUrlResponseMapper by lazy { RemoteUrlResponseMapper() }
    private val liveVideoCheckerFactory by lazy { LiveVideoCheckerFactory(DefaultHttpDataSource.Factory()) }
    private val dependenciesChecker by lazy { DependenciesChecker() }
    /**
     * Version lookups go through the same dependency checker, which loads classes by name.
     */
    private val dependencyVersion by lazy { DependencyVersion(dependenciesChecker) }
    // parseAdaptiveConfig reports through a CrashReporter host.
    private val jobConfigJsonMapper by lazy { JobConfigJsonMapper(ScheduleJsonMapper(crashReporter)) }

    // The settings of a task's jobs: its config overrides over the config's own.
    private fun overridesFor(taskName: String) = JSONObject(configRepositoryImpl.getConfigForTask(taskName).overrides.json)

    /**
     * Every job, the request factory, the network-stats collector and the result mapper read time
     * from this one clock.
     */
    private val dateTimeRepository by lazy { DateTimeRepository() }
    /**
     * getSystemService gives null on a device without a telephony service; the !! then throws on
     * the first read of every part built on it.
     */
    private val telephonyManager by lazy { application.getSystemService(TelephonyManager::class.java)!! }
    /**
     * Written with its package because app.trigger.TaskState, the cell-type values, is imported
     * under the same name.
     */
    private val taskStateInstance by lazy { repository.TaskState(keyValueStore) }
    private val consentRepositoryImpl by lazy { ConsentRepositoryImpl(keyValueStore) }
    private val storageRepositoryImpl by lazy { StorageRepositoryImpl(keyValueStore) }
    private val deviceRepositoryImpl by lazy { DeviceRepositoryImpl() }
    /**
     * A list of one repository, whose first element feeds the phone-state filter. It receives the
     * cellular trigger sources, the same instances the getters return.
     */
    private val phoneStateRepositoryList by lazy {
        listOf(PhoneStateRepositoryImpl(telephonyManager, cellularConnectedTriggerDataSourceInstance, cellularGenerationDataSourceInstance))
    }
    /**
     * One task list shared by the task manager, the dispatcher, the migrator and
     * getTaskRepository.
     */
    private val taskListRepository by lazy { TaskListRepository() }
    /**
     * Receives the fourteen broadcast and callback sources; the sources fed by the SDK's own code
     * are not in the list. Building the manager builds all fourteen through their getters.
     */
    private val subscriptionManagerInstance by lazy {
        SubscriptionManager(application, listOf(
            getBatteryStateTriggerDataSource(), getCallStateTriggerDataSource(), getDeviceBootTriggerDataSource(),
            getDeviceShutdownTriggerDataSource(), getLocationSettingsUpdatedTriggerDataSource(),
            getPowerConnectedStateTriggerDataSource(), getScreenStateTriggerDataSource(),
            getWifiConnectedTriggerDataSource(), getWifiOnOffTriggerDataSource(), getWifiScanTriggerDataSource(),
            getAppBucketTriggerDataSource(), getAudioStateTriggerDataSource(), getCellTriggerDataSource(),
            getNetworkConnectedTriggerDataSource(),
        ))
    }
    // The location client, made once, over the location service (the stand-in, answering with
    // what the phone's LocationManager knows).
    private val locationApiClient by lazy {
        val service = LocationServiceHost(application.getSystemService(LocationManager::class.java))
        val client = LocationClientFactory().b(application, Looper.getMainLooper(), l4.d_2(service), j4.a_2.c_2.c_3(), null, null)
        j4.e_2(LocationClientConstants.CLIENT_KEY, client)
    }
    // Each read of the last location reports to the location triggers: a fix newer than the one read
    // before has improved the location; none known, after one was, has expired it.
    val locationRepository: LocationRepository by lazy {
        // One object for the locator's lifetime, so lastFixTime spans every caller, across all
        // jobs.
        object : LocationRepository {
            private var lastFixTime: Long? = null

            /**
             * Example: reads that find fixes at 1000, 1000, none and none report improved,
             * nothing, expired and nothing; a fix at 2000 after that reports improved again.
             */
            override fun getLastKnownLocation(): LocationInfo? {
                // A new fetcher on each call, over the shared location client, which is built on
                // the first read.
                val location = LastLocationFetcher().fetchLastLocation(locationApiClient)
                if (location == null && lastFixTime != null) {
                    locationExpiredTriggerDataSourceInstance.report(LocationTriggerType.LOCATION_EXPIRED)
                } else if (location != null && location.time != lastFixTime) {
                    locationHasImprovedTriggerDataSourceInstance.report(LocationTriggerType.LOCATION_HAS_IMPROVED)
                }
                // Stored after reporting, so the next read compares against this fix; no fix
                // clears it.
                lastFixTime = location?.time
                // Only latitude and longitude go on; the fix time stays here for the comparison.
                return location?.let { LocationInfo(it.latitude, it.longitude) }
            }
        }
    }
    // Makes the tests' threads, which log what they throw.
    private val locationUpdateRequester by lazy { LocationUpdateRequester(configRepositoryImpl, UncaughtExceptionLogger()) }
    /**
     * Holds the connectivity info and screen detector that the network and service-state detectors
     * use; thread traffic tagging receives the API level.
     */
    val testFactory by lazy { TestFactory(application, ThreadTrafficTagger(deviceSdk), locationUpdateRequester) }
    /**
     * Shared by the network-stats collector and the Wi-Fi network trigger.
     */
    private val networkStateRepository by lazy { NetworkStateRepositoryImpl(application) }
    /**
     * Building this also makes the trigger factory over the locator and the job factory over
     * jobCreators, so every job is created through that map. The four object expressions override
     * nothing, so those four answer with their interfaces' default members.
     */
    private val taskRequestFactory by lazy {
        TaskRequestFactory(
            dateTimeRepository, TriggerFactory(this), JobFactory(jobCreators), object : JobResultRepository {},
            ScheduleConfigMapper(), sharedJobDataRepository, object : PrivacyRepository {},
            object : SystemStatus {},
            TaskNetworkStatsCollectorFactory(Telephony(telephonyManager), UidDataUsageReader(Process.myUid()), dateTimeRepository,
                networkStateRepository, 1),
            object : TaskStatsRepository {}, configRepositoryImpl, locationRepository, connectionRepository,
        )
    }
    /**
     * The scheduler receives a main-looper handler, the job-result mapper chain, the shared
     * database and results table, a usage recorder over app visibility and task stats, and
     * storage. The trailing lambda forwards each finished task to the dispatcher, which is looked
     * up only when a task finishes.
     */
    private val taskManagerInstance by lazy {
        TaskManager(
            TaskScheduler(
                Handler(Looper.getMainLooper()),
                JobResultEntityMapper(dateTimeRepository, JobResultToStringMapper(JobResultMappers())),
                dataSource, JobResultsTable, TaskDataUsageRecorder(appVisibilityRepository, dataUsageRepository),
                storageRepositoryImpl,
            ),
            taskListRepository,
        ) { taskDispatcherInstance.onTaskFinished(it) }
    }
    // Finished tasks go to the dispatcher, with the task scheduler as its pipelines.
    private val taskDispatcherInstance: TaskDispatcher by lazy {
        // Builds the manager first if it does not exist. The manager reaches back here only from
        // its finished-task callback, so neither lazy waits on the other during construction.
        val taskScheduler = taskManagerInstance.taskScheduler
        TaskDispatcher(taskScheduler, taskScheduler, taskScheduler, object : ExecutionChecker {}, taskListRepository,
            NetworkTrafficRepository())
    }
    // Wi-Fi on/off reports settle in the network event scheduler; the Wi-Fi trigger it fires
    // reschedules the tasks with its trigger type.
    private val networkEventScheduler by lazy {
        // A core size of 0 with an unbounded queue gives a single worker, so events run one at a
        // time in order and the thread ends after one idle second.
        NetworkEventScheduler(ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())).also { scheduler ->
            WifiNetworkTrigger(networkStateRepository, scheduler)
                .addObserver { taskManagerInstance.rescheduleTasks(it.triggerType) }
        }
    }
    /**
     * Joins the request factory and the task manager; its first read builds both chains.
     */
    private val jobSchedulerInstance by lazy { JobScheduler(taskRequestFactory, taskManagerInstance) }

    /**
     * Shares the request factory with the job scheduler, so both build tasks the same way.
     */
    override val taskFactory by lazy { TaskFactory(taskRequestFactory) }
    /**
     * Visibility comes from the app-lifecycle source below; the task scheduler's usage recorder
     * reads this repository.
     */
    override val appVisibilityRepository by lazy { AppVisibilityRepository(getAppLifecycleTriggerDataSource()) }

    // The legacy database: its key-value table; its scheduled tasks are not carried over.
    override val databaseMigrator by lazy {
        // Empty callbacks mean that opening a missing legacy file creates it with no tables; at
        // version 1 no upgrade step runs.
        val legacyHelper = object : SQLiteOpenHelper(application, "sdk-legacy-database", null, 1) {
            override fun onCreate(database: SQLiteDatabase) {}
            override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val noLegacyTasks = object : Mapper<Any?, Any?> {
            override fun toEntity(model: Any?): Any? = null
            override fun toModel(entity: Any?): Any? = null
        }
        // Building the migrator opens the legacy file writable through DataSource's constructor
        // and creates its key-value table there. The migrator receives the legacy store first and
        // the current store second.
        StorageMigrator(
            ScheduledTaskLoader(TaskStore(legacyHelper), noLegacyTasks, ScheduledTasksTable()), taskListRepository,
            KeyValueStore(DataSource(legacyHelper, listOf(KeyValueTable)), KeyValueTable), keyValueStore,
            SdkPreferenceRepository(keyValueStore), taskStateInstance,
        )
    }

    override fun getApplication(): Application = application

    /**
     * Reads the volatile field, so a replaced SdkConfig is seen at once.
     */
    override fun getConfig(): SdkConfig = sdkConfig

    override fun getTaskState(): repository.TaskState = taskStateInstance

    override fun getConsentRepository(): ConsentRepositoryImpl = consentRepositoryImpl

    override fun getStorageRepository() = storageRepositoryImpl

    override fun getDeviceRepository() = deviceRepositoryImpl

    override fun getPhoneStateRepositories() = phoneStateRepositoryList

    override fun getSubscriptionManager() = subscriptionManagerInstance

    /**
     * The same manager that the job scheduler and the dispatcher use.
     */
    override fun getTaskManager() = taskManagerInstance

    override fun getJobScheduler() = jobSchedulerInstance

    /**
     * Not an override, so only callers holding an AppServiceLocator can reach it.
     */
    fun getTaskRepository(): TaskRepository = taskListRepository

    /**
     * The key-value store itself serves as Preferences.
     */
    override fun getPreferences(): Preferences = keyValueStore

    override fun getConfigRepository(): ConfigRepository = configRepositoryImpl

    override fun getConfigUpdater(): ConfigUpdater = updater

    override fun configOverridesJson(): ConfigOverridesJsonMapper = overridesJsonMapper

    // Reported by the SDK's own app, telephony, location and network code.
    private val appLifecycleTriggerDataSourceInstance by lazy { TriggerDataSource<Boolean>() }
    /**
     * Shared with the phone-state repository, which receives this source and the generation source
     * when it is built.
     */
    private val cellularConnectedTriggerDataSourceInstance by lazy { TriggerDataSource<CellularConnectionState>() }
    private val cellularGenerationDataSourceInstance by lazy { TriggerDataSource<CellularGenerationType>() }
    private val connectionChangedTriggerDataSourceInstance by lazy { TriggerDataSource<ConnectionChangeType>() }
    /**
     * The location repository above reports into this source and the next one.
     */
    private val locationExpiredTriggerDataSourceInstance by lazy { TriggerDataSource<LocationTriggerType>() }
    private val locationHasImprovedTriggerDataSourceInstance by lazy { TriggerDataSource<LocationTriggerType>() }

    private val batteryStateTriggerDataSourceInstance by lazy {
        // ACTION_BATTERY_LOW maps to LOW; the only other listed action, BATTERY_OKAY, maps to OK.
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
        // The mapping returns Unit: the broadcast itself is the event and carries no value.
        BroadcastTriggerDataSource(listOf(Intent.ACTION_BOOT_COMPLETED)) { _, _ -> }
    }
    private val deviceShutdownTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(Intent.ACTION_SHUTDOWN)) { _, _ -> }
    }
    private val locationSettingsUpdatedTriggerDataSourceInstance by lazy {
        // True when GPS or the network provider is on after the change; no other provider is
        // checked.
        BroadcastTriggerDataSource(listOf(LocationManager.PROVIDERS_CHANGED_ACTION)) { context, _ ->
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
    private val powerConnectedStateTriggerDataSourceInstance by lazy {
        // CONNECTED for ACTION_POWER_CONNECTED; the only other listed action maps to DISCONNECTED.
        BroadcastTriggerDataSource(listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED)) { _, intent ->
            if (intent.action == Intent.ACTION_POWER_CONNECTED) PowerConnectionState.CONNECTED else PowerConnectionState.DISCONNECTED
        }
    }
    private val screenStateTriggerDataSourceInstance by lazy {
        // Listens to the same two broadcasts as the app-bucket source, so both report on every
        // screen change.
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
                // A name in quotes loses them: "\"net\"" becomes net. A name without both quotes
                // is kept as it is.
                @Suppress("DEPRECATION")
                wifiManager.connectionInfo?.ssid.orEmpty().removeSurrounding("\"")
            } else {
                ""
            }
        }
    }
    /**
     * The added listener sends a WIFI_ON_OFF event to the network event scheduler. The scheduler,
     * together with the Wi-Fi trigger it wires up, is built only at the first event.
     */
    private val wifiOnOffTriggerDataSourceInstance by lazy {
        BroadcastTriggerDataSource(listOf(WifiManager.WIFI_STATE_CHANGED_ACTION)) { _, intent ->
            // Enabling and disabling are passing states, not reported.
            when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                WifiManager.WIFI_STATE_ENABLED -> WifiOnOffType.ON
                WifiManager.WIFI_STATE_DISABLED -> WifiOnOffType.OFF
                else -> null
            }
        }.apply { addListener { networkEventScheduler.onEvent(LongRunningPipeline.WIFI_ON_OFF) } }
    }
    private val wifiScanTriggerDataSourceInstance by lazy {
        // Every scan broadcast reports the same value, and the intent's extras are not read.
        BroadcastTriggerDataSource(listOf(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) { _, _ -> WifiScanType.WIFI_SCAN_AVAILABLE }
    }
    private val networkConnectedTriggerDataSourceInstance by lazy {
        // EXTRA_NO_CONNECTIVITY set to true gives DISCONNECTED. Every other connectivity broadcast
        // gives CONNECTED, including a switch between networks.
        @Suppress("DEPRECATION")
        BroadcastTriggerDataSource(listOf(ConnectivityManager.CONNECTIVITY_ACTION)) { _, intent ->
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) NetworkEventType.DISCONNECTED
            else NetworkEventType.CONNECTED
        }
    }
    /**
     * appStandbyBucket exists from API 28 and gives one of UsageStatsManager's bucket constants.
     */
    private val appBucketTriggerDataSourceInstance by lazy {
        // Android tells no change of the standby bucket: it is read as the screen turns on or off.
        BroadcastTriggerDataSource(listOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF)) { context, _ ->
            context.getSystemService(UsageStatsManager::class.java)!!.appStandbyBucket
        }
    }
    /**
     * addOnModeChangedListener exists from API 31. The register lambda returns the listener it
     * added, so the unregister lambda can cast it back and remove that same instance.
     */
    private val audioStateTriggerDataSourceInstance by lazy {
        // The audio mode, from the audio manager's mode listener.
        CallbackTriggerDataSource<Int>({ context, report ->
            AudioManager.OnModeChangedListener(report)
                .also { context.getSystemService(AudioManager::class.java)!!.addOnModeChangedListener(context.mainExecutor, it) }
        }) { context, listener ->
            context.getSystemService(AudioManager::class.java)!!.removeOnModeChangedListener(listener as AudioManager.OnModeChangedListener)
        }
    }
    /**
     * The serving cell is the first registered entry: [unregistered LTE, registered NR] reports
     * NR, while a null list or one with only unregistered cells reports nothing. Registration goes
     * through the telephony manager, so it needs a telephony service.
     */
    @Suppress("DEPRECATION")
    private val cellTriggerDataSourceInstance by lazy {
        // The type of the registered (serving) cell, from the cell info the telephony manager tells.
        CallbackTriggerDataSource<TaskState>({ _, report ->
            object : PhoneStateListener() {
                override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
                    when (cellInfo?.firstOrNull { it.isRegistered }) {
                        is CellInfoCdma -> TaskState.CDMA
                        is CellInfoWcdma -> TaskState.WCDMA
                        is CellInfoGsm -> TaskState.GSM
                        is CellInfoNr -> TaskState.NR
                        is CellInfoLte -> TaskState.LTE
                        else -> null
                    }?.let(report)
                }
            }.also { telephonyManager.listen(it, PhoneStateListener.LISTEN_CELL_INFO) }
        }) { _, listener -> telephonyManager.listen(listener as PhoneStateListener, PhoneStateListener.LISTEN_NONE) }
    }

    /**
     * The getters return the lazy instances, so every caller and the subscription manager share
     * one source per trigger.
     */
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

    /**
     * instance is lateinit: reading it before the app assigns it throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        private const val DATABASE_VERSION = 1

        // The locator the app made on its start.
        lateinit var instance: AppServiceLocator
    }
}
