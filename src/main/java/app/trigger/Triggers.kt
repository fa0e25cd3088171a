/*
 * Builds each start or stop condition from a TriggerDataSource and a predicate on its state. isMet
 * reads the source's latest state when called. The listener set through setListener runs only on
 * later reports that the predicate accepts, and it is not called for the state that is already
 * held. Each concrete trigger only chooses the state type and the predicate, usually equality with
 * one configured value. For example, a CellularConnectionTrigger for CONNECTED stays unmet and
 * silent through DISCONNECTED reports. It fires and becomes met on the first CONNECTED report.
 */
package app.trigger

import job.JobStatusSource

/**
 * A trigger met while its data source holds a state that [holds] accepts; its listener is told each
 * time the source reports such a state.
 */
abstract class StateTrigger<S : Any>(
    val dataSource: TriggerDataSource<S>,
    private val holds: (S) -> Boolean,
) : JobStatusSource {
    /**
     * The wrapper registered on the source, kept so that the next setListener can remove exactly
     * it.
     */
    private var sourceListener: ((S) -> Unit)? = null

    // Nothing reported yet: not met.
    override fun isMet(): Boolean = dataSource.state?.let(holds) ?: false

    /**
     * Synchronized so that two concurrent calls cannot both add wrappers and leave the source
     * calling two listeners.
     */
    @Synchronized
    override fun setListener(listener: (() -> Unit)?) {
        // One listener at a time: the previous one stops hearing the source.
        sourceListener?.let(dataSource::removeListener)
        // The wrapper calls the listener only for accepted states. A null listener leaves no
        // wrapper, which clears the trigger's subscription.
        sourceListener = listener?.let { fire -> { state: S -> if (holds(state)) fire() } }
        sourceListener?.let(dataSource::addListener)
    }
}

/** Met on any app lifecycle report; the source's state is whether the app is in the foreground. */
class AppLifecycleTrigger(dataSource: TriggerDataSource<Boolean>) : StateTrigger<Boolean>(dataSource, { true })

/**
 * Met while the last report says the app is in the foreground.
 */
class AppForegroundTrigger(dataSource: TriggerDataSource<Boolean>) : StateTrigger<Boolean>(dataSource, { it })

/**
 * Met while the last report says the app is in the background.
 */
class AppBackgroundTrigger(dataSource: TriggerDataSource<Boolean>) : StateTrigger<Boolean>(dataSource, { !it })

/** The source's state is the app's standby bucket. */
class AppBucketTrigger(dataSource: TriggerDataSource<Int>, bucket: LongRunningPipeline) :
    StateTrigger<Int>(dataSource, { it == bucket.standbyBucket })

class CellularConnectionTrigger(state: CellularConnectionState, dataSource: TriggerDataSource<CellularConnectionState>) :
    StateTrigger<CellularConnectionState>(dataSource, { it == state })

/** The source's state is the connected Wi-Fi network's SSID, empty when none is connected. */
class WifiConnectionTrigger(type: WifiConnectionType, dataSource: TriggerDataSource<String>, val ssidMatcher: WifiSsidMatcher?) :
    StateTrigger<String>(dataSource, { ssid ->
        when (type) {
            // A non-empty SSID counts as connected, whatever the network.
            WifiConnectionType.CONNECTED -> ssid.isNotEmpty()
            // An empty SSID is the state reported when no Wi-Fi network is connected.
            WifiConnectionType.DISCONNECTED -> ssid.isEmpty()
            // Without a matcher no SSID is the wanted one.
            WifiConnectionType.CONNECTED_TO_SSID -> ssid.isNotEmpty() && ssidMatcher?.matches(ssid) == true
        }
    })

class WifiOnOffTrigger(type: WifiOnOffType, dataSource: TriggerDataSource<WifiOnOffType>) :
    StateTrigger<WifiOnOffType>(dataSource, { it == type })

class PowerConnectionTrigger(state: PowerConnectionState, dataSource: TriggerDataSource<PowerConnectionState>) :
    StateTrigger<PowerConnectionState>(dataSource, { it == state })

/** Met once the boot has been reported. */
class DeviceBootTrigger(dataSource: TriggerDataSource<Unit>) : StateTrigger<Unit>(dataSource, { true })

/** Met once the shutdown has been reported. */
class DeviceShutdownTrigger(dataSource: TriggerDataSource<Unit>) : StateTrigger<Unit>(dataSource, { true })

/**
 * Met while the last battery report equals the configured Task value, LOW or OK.
 */
class BatteryStateTrigger(state: Task, dataSource: TriggerDataSource<Task>) : StateTrigger<Task>(dataSource, { it == state })

class ScreenStateTrigger(state: ScreenState, dataSource: TriggerDataSource<ScreenState>) :
    StateTrigger<ScreenState>(dataSource, { it == state })

class CallStateTrigger(state: CallState, dataSource: TriggerDataSource<CallState>) :
    StateTrigger<CallState>(dataSource, { it == state })

/** The source's state is the audio mode. */
class AudioStateTrigger(type: AudioCallType, dataSource: TriggerDataSource<Int>) :
    StateTrigger<Int>(dataSource, { type.holds(it) })

class LocationTrigger(type: LocationTriggerType, dataSource: TriggerDataSource<LocationTriggerType>) :
    StateTrigger<LocationTriggerType>(dataSource, { it == type })

/** The source's state is whether location is enabled. */
class LocationSettingsTrigger(type: LocationSettingsType, dataSource: TriggerDataSource<Boolean>) :
    StateTrigger<Boolean>(dataSource, { it == type.locationEnabled })

class CellularGenerationTrigger(type: CellularGenerationType, dataSource: TriggerDataSource<CellularGenerationType>) :
    StateTrigger<CellularGenerationType>(dataSource, { it == type })

/**
 * Met while the reported serving cell type equals the configured TaskState.
 */
class CellTrigger(type: TaskState, dataSource: TriggerDataSource<TaskState>) : StateTrigger<TaskState>(dataSource, { it == type })

/** The network connected or disconnected trigger. */
class SpeedTest(type: NetworkEventType, dataSource: TriggerDataSource<NetworkEventType>) :
    StateTrigger<NetworkEventType>(dataSource, { it == type })

/**
 * ConnectionChangeType has only one value, so this trigger is met once any change has been
 * reported.
 */
class ConnectionChangedTrigger(type: ConnectionChangeType, dataSource: TriggerDataSource<ConnectionChangeType>) :
    StateTrigger<ConnectionChangeType>(dataSource, { it == type })

class WifiScanTrigger(type: WifiScanType, dataSource: TriggerDataSource<WifiScanType>) :
    StateTrigger<WifiScanType>(dataSource, { it == type })
