/*
 * Turns trigger identifiers into JobStatusSource objects, each watching one device or app
 * condition. createTriggers resolves raw strings to TriggerType values and passes each one to
 * createTrigger. There, a when expression picks the trigger class and passes the constant naming
 * the state or event of interest. It also fetches the matching data source from the ServiceLocator
 * given at construction. Location settings cases go through createLocationSettingsTrigger, and
 * types that map to no trigger are filtered out before the caller sees the list. No state is kept
 * between calls other than the locator.
 */
package app.trigger

import i8.ServiceLocator
import job.JobStatusSource

/**
 * Builds concrete [JobStatusSource] instances for a [TriggerType], wiring each to its
 * data source from the [ServiceLocator].
 */
class TriggerFactory(private val serviceLocator: ServiceLocator) {

    /**
     * Public so callers can build a trigger straight from a LocationSettingsType; the four
     * LOCATION_ENABLED and LOCATION_DISABLED branches of createTrigger delegate here, so all of
     * them use the same data source getter.
     */
    fun createLocationSettingsTrigger(locationSettingsType: LocationSettingsType): LocationSettingsTrigger {
        return LocationSettingsTrigger(
            locationSettingsType,
            serviceLocator.getLocationSettingsUpdatedTriggerDataSource(),
        )
    }

    // Returns null when no trigger type is given.
    fun createTrigger(triggerType: TriggerType?): JobStatusSource? {
        // The when has no else branch, so it must cover every TriggerType value; a new TriggerType
        // fails compilation until it gets a branch here, which keeps the mapping complete.
        return when (triggerType) {
            null -> null
            TriggerType.APP_LIFECYCLE -> AppLifecycleTrigger(serviceLocator.getAppLifecycleTriggerDataSource())
            // Connected and disconnected variants call the same data source getter and differ only
            // in the state constant; the same pairing holds for the Wi-Fi on/off, power, battery,
            // screen and call state cases below.
            TriggerType.CELLULAR_CONNECTED -> CellularConnectionTrigger(
                CellularConnectionState.CONNECTED,
                serviceLocator.getCellularConnectedTriggerDataSource()
            )

            TriggerType.CELLULAR_DISCONNECTED -> CellularConnectionTrigger(
                CellularConnectionState.DISCONNECTED,
                serviceLocator.getCellularConnectedTriggerDataSource()
            )

            TriggerType.WIFI_CONNECTED -> WifiConnectionTrigger(
                WifiConnectionType.CONNECTED,
                serviceLocator.getWifiConnectedTriggerDataSource(),
                null
            )

            // Only the SSID variant gets a Wi-Fi SSID matcher from the locator; the plain
            // connected and disconnected variants pass null in that position.
            TriggerType.WIFI_CONNECTED_TO_SSID -> WifiConnectionTrigger(
                WifiConnectionType.CONNECTED_TO_SSID,
                serviceLocator.getWifiConnectedTriggerDataSource(),
                serviceLocator.getWifiSsidMatcher()
            )

            TriggerType.WIFI_DISCONNECTED -> WifiConnectionTrigger(
                WifiConnectionType.DISCONNECTED,
                serviceLocator.getWifiConnectedTriggerDataSource(),
                null
            )

            TriggerType.WIFI_ON -> WifiOnOffTrigger(
                WifiOnOffType.ON,
                serviceLocator.getWifiOnOffTriggerDataSource()
            )

            TriggerType.WIFI_OFF -> WifiOnOffTrigger(
                WifiOnOffType.OFF,
                serviceLocator.getWifiOnOffTriggerDataSource()
            )

            TriggerType.POWER_CONNECTED -> PowerConnectionTrigger(
                PowerConnectionState.CONNECTED,
                serviceLocator.getPowerConnectedStateTriggerDataSource()
            )

            TriggerType.POWER_DISCONNECTED -> PowerConnectionTrigger(
                PowerConnectionState.DISCONNECTED,
                serviceLocator.getPowerConnectedStateTriggerDataSource()
            )

            TriggerType.DEVICE_BOOT -> DeviceBootTrigger(serviceLocator.getDeviceBootTriggerDataSource())
            TriggerType.DEVICE_SHUTDOWN -> DeviceShutdownTrigger(serviceLocator.getDeviceShutdownTriggerDataSource())
            TriggerType.BATTERY_LOW -> BatteryStateTrigger(
                Task.LOW,
                serviceLocator.getBatteryStateTriggerDataSource()
            )

            TriggerType.BATTERY_OK -> BatteryStateTrigger(
                Task.OK,
                serviceLocator.getBatteryStateTriggerDataSource()
            )

            TriggerType.SCREEN_ON -> ScreenStateTrigger(
                ScreenState.SCREEN_ON,
                serviceLocator.getScreenStateTriggerDataSource()
            )

            TriggerType.SCREEN_OFF -> ScreenStateTrigger(
                ScreenState.SCREEN_OFF,
                serviceLocator.getScreenStateTriggerDataSource()
            )

            TriggerType.ON_CALL -> CallStateTrigger(
                CallState.ON_CALL,
                serviceLocator.getCallStateTriggerDataSource()
            )

            TriggerType.NOT_ON_CALL -> CallStateTrigger(
                CallState.NOT_ON_CALL,
                serviceLocator.getCallStateTriggerDataSource()
            )

            // Six audio types share one branch; the AudioCallType is found by scanning values()
            // for the constant whose triggerType equals the input. first throws
            // NoSuchElementException if none matches and returns the earliest if several do, so
            // each listed TriggerType needs a matching AudioCallType. The app bucket, cellular
            // generation, cell, network and connection-changed branches use the same lookup.
            TriggerType.AUDIO_ON_CALL, TriggerType.AUDIO_NOT_ON_CALL, TriggerType.AUDIO_ON_TELEPHONY_CALL,
            TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL, TriggerType.AUDIO_ON_VOIP_CALL, TriggerType.AUDIO_NOT_ON_VOIP_CALL ->
                AudioStateTrigger(AudioCallType.values().first { it.triggerType == triggerType },
                    serviceLocator.getAudioStateTriggerDataSource())

            //Location settings triggers
            TriggerType.LOCATION_HAS_IMPROVED -> LocationTrigger(LocationTriggerType.LOCATION_HAS_IMPROVED,
                serviceLocator.getLocationHasImprovedTriggerDataSource())

            // The two LocationTrigger cases each call their own data source getter, unlike most
            // paired cases here, which share one.
            TriggerType.LOCATION_EXPIRED -> LocationTrigger(LocationTriggerType.LOCATION_EXPIRED,
                serviceLocator.getLocationExpiredTriggerDataSource())

            TriggerType.LOCATION_ENABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsType.LOCATION_ENABLED_MANDATORY
            )

            TriggerType.LOCATION_ENABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsType.LOCATION_ENABLED_OPTIONAL
            )

            TriggerType.LOCATION_DISABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsType.LOCATION_DISABLED_MANDATORY
            )

            TriggerType.LOCATION_DISABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsType.LOCATION_DISABLED_OPTIONAL
            )

            //app specific triggers
            TriggerType.APP_FOREGROUND -> AppForegroundTrigger(serviceLocator.getAppLifecycleTriggerDataSource())
            // APP_LIFECYCLE, APP_FOREGROUND and APP_BACKGROUND all read from the app lifecycle
            // data source getter but build three different trigger classes.
            TriggerType.APP_BACKGROUND -> AppBackgroundTrigger(serviceLocator.getAppLifecycleTriggerDataSource())
            // AppBucketTrigger takes the data source first and the LongRunningPipeline constant
            // second, the reverse of the other constructors here.
            TriggerType.APP_BUCKET_ACTIVE, TriggerType.APP_BUCKET_WORKING_SET, TriggerType.APP_BUCKET_FREQUENT,
            TriggerType.APP_BUCKET_RARE, TriggerType.APP_BUCKET_RESTRICTED -> AppBucketTrigger(
                serviceLocator.getAppBucketTriggerDataSource(),
                LongRunningPipeline.values().first { it.triggerType == triggerType })

            // CelullarGenerationTrigger
            TriggerType.TWO_G_CONNECTED, TriggerType.TWO_G_DISCONNECTED, TriggerType.THREE_G_CONNECTED,
            TriggerType.THREE_G_DISCONNECTED, TriggerType.FOUR_G_CONNECTED, TriggerType.FOUR_G_DISCONNECTED,
            TriggerType.FIVE_G_CONNECTED, TriggerType.FIVE_G_DISCONNECTED, TriggerType.FIVE_G_AVAILABLE,
            TriggerType.FIVE_G_MMWAVE_ENABLED, TriggerType.FIVE_G_MMWAVE_DISABLED,
            TriggerType.FIVE_G_STANDALONE_CONNECTED,
            TriggerType.FIVE_G_STANDALONE_DISCONNECTED -> CellularGenerationTrigger(
                CellularGenerationType.values().first { it.triggerType == triggerType },
                serviceLocator.getCellularGenerationDataSource(),
            )

            // CellularTriggers
            TriggerType.CDMA_CELL, TriggerType.WCDMA_CELL, TriggerType.GSM_CELL, TriggerType.NR_CELL,
            TriggerType.LTE_CELL ->
                CellTrigger(
                    TaskState.values().first { it.triggerType == triggerType },
                    serviceLocator.getCellTriggerDataSource()
                )

            // NETWORK_CONNECTED and NETWORK_DISCONNECTED both produce a SpeedTest, which gets the
            // NetworkEventType constant matched by triggerType.
            TriggerType.NETWORK_CONNECTED, TriggerType.NETWORK_DISCONNECTED ->
                SpeedTest(
                    NetworkEventType.values().first { it.triggerType == triggerType },
                    serviceLocator.getNetworkConnectedTriggerDataSource(),
                )

            // Only CONNECTION_CHANGED reaches this branch, yet the ConnectionChangeType is still
            // looked up by triggerType, so some ConnectionChangeType must map to it or first
            // throws.
            TriggerType.CONNECTION_CHANGED ->
                ConnectionChangedTrigger(
                    ConnectionChangeType.values().first { it.triggerType == triggerType },
                    serviceLocator.getConnectionChangedTriggerDataSource(),
                )

            // Always uses WIFI_SCAN_AVAILABLE, since WIFI_SCAN is the only type that leads here.
            TriggerType.WIFI_SCAN -> WifiScanTrigger(
                WifiScanType.WIFI_SCAN_AVAILABLE,
                serviceLocator.getWifiScanTriggerDataSource(),
            )

            // These name what set off a scheduling, not a task's condition: no trigger.
            TriggerType.WIFI_ON_OFF_TRIGGER, TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER,
            TriggerType.RESCHEDULE_TASK_COMMAND_TRIGGER -> null
        }
    }

    /**
     * Builds one trigger per raw value in input order, drops the null results, then copies the
     * rest into a new ArrayList. For example, three values resolving to SCREEN_ON, SCREEN_ON and
     * SCHEDULE_TASK_COMMAND_TRIGGER give a list of two separate ScreenStateTrigger instances, and
     * an empty input gives an empty list. An exception thrown by a first lookup in createTrigger
     * escapes and aborts the whole call.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<JobStatusSource> =
        rawTriggerValues
            .map { rawTriggerValue ->
                createTrigger(TriggerType.fromRawValue(rawTriggerValue))
            }
            .filterNotNull()
            .let(::ArrayList)
}
