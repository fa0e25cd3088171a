/*
 * Defines the states that trigger data sources report and that trigger configs wait for. Some of
 * these enums carry the TriggerType that a config names, or the platform constant that a reported
 * state is compared with. The state triggers compare each reported state with one of these values,
 * or pass it through holds or locationEnabled.
 */
package app.trigger

import android.app.usage.UsageStatsManager
import android.media.AudioManager

enum class CellularConnectionState { CONNECTED, DISCONNECTED }

/**
 * CONNECTED_TO_SSID also needs a WifiSsidMatcher with a regex; without one WifiConnectionTrigger
 * never meets it.
 */
enum class WifiConnectionType { CONNECTED, CONNECTED_TO_SSID, DISCONNECTED }

enum class WifiOnOffType { ON, OFF }

enum class PowerConnectionState { CONNECTED, DISCONNECTED }

/** The battery state a battery trigger waits for. */
enum class Task { LOW, OK }

enum class ScreenState { SCREEN_ON, SCREEN_OFF }

enum class CallState { ON_CALL, NOT_ON_CALL }

enum class LocationTriggerType { LOCATION_HAS_IMPROVED, LOCATION_EXPIRED }

/** Whether location must be enabled or disabled for the trigger to be met. */
enum class LocationSettingsType(val locationEnabled: Boolean) {
    /**
     * Both enabled values map to true and both disabled values to false, so triggers built from
     * MANDATORY and OPTIONAL accept the same states; nothing here reads the difference.
     */
    LOCATION_ENABLED_MANDATORY(true),
    LOCATION_ENABLED_OPTIONAL(true),
    LOCATION_DISABLED_MANDATORY(false),
    LOCATION_DISABLED_OPTIONAL(false),
}

enum class WifiScanType { WIFI_SCAN_AVAILABLE }

/** A call type against the audio mode: a VoIP call puts audio in communication mode, a telephony call in call mode. */
enum class AudioCallType(val triggerType: TriggerType, private val callModes: Set<Int>, private val onCall: Boolean) {
    ON_CALL(TriggerType.AUDIO_ON_CALL, setOf(AudioManager.MODE_IN_CALL, AudioManager.MODE_IN_COMMUNICATION), true),
    NOT_ON_CALL(TriggerType.AUDIO_NOT_ON_CALL, setOf(AudioManager.MODE_IN_CALL, AudioManager.MODE_IN_COMMUNICATION), false),
    ON_TELEPHONY_CALL(TriggerType.AUDIO_ON_TELEPHONY_CALL, setOf(AudioManager.MODE_IN_CALL), true),
    NOT_ON_TELEPHONY_CALL(TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL, setOf(AudioManager.MODE_IN_CALL), false),
    ON_VOIP_CALL(TriggerType.AUDIO_ON_VOIP_CALL, setOf(AudioManager.MODE_IN_COMMUNICATION), true),
    NOT_ON_VOIP_CALL(TriggerType.AUDIO_NOT_ON_VOIP_CALL, setOf(AudioManager.MODE_IN_COMMUNICATION), false);

    /**
     * Example: with MODE_IN_COMMUNICATION, ON_VOIP_CALL gives true == true, so true;
     * ON_TELEPHONY_CALL gives false == true, so false; NOT_ON_TELEPHONY_CALL gives false == false,
     * so true.
     */
    fun holds(audioMode: Int): Boolean = (audioMode in callModes) == onCall
}

/** The app standby bucket an app bucket trigger waits for. */
enum class LongRunningPipeline(val triggerType: TriggerType, val standbyBucket: Int) {
    /**
     * standbyBucket holds UsageStatsManager's bucket constant, which AppBucketTrigger compares
     * with the reported bucket for equality.
     */
    ACTIVE(TriggerType.APP_BUCKET_ACTIVE, UsageStatsManager.STANDBY_BUCKET_ACTIVE),
    WORKING_SET(TriggerType.APP_BUCKET_WORKING_SET, UsageStatsManager.STANDBY_BUCKET_WORKING_SET),
    FREQUENT(TriggerType.APP_BUCKET_FREQUENT, UsageStatsManager.STANDBY_BUCKET_FREQUENT),
    RARE(TriggerType.APP_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_RARE),
    RESTRICTED(TriggerType.APP_BUCKET_RESTRICTED, UsageStatsManager.STANDBY_BUCKET_RESTRICTED),
}

enum class CellularGenerationType(val triggerType: TriggerType) {
    /**
     * Each value carries the TriggerType of the same name, so a config's trigger type maps to
     * exactly one generation state.
     */
    TWO_G_CONNECTED(TriggerType.TWO_G_CONNECTED),
    TWO_G_DISCONNECTED(TriggerType.TWO_G_DISCONNECTED),
    THREE_G_CONNECTED(TriggerType.THREE_G_CONNECTED),
    THREE_G_DISCONNECTED(TriggerType.THREE_G_DISCONNECTED),
    FOUR_G_CONNECTED(TriggerType.FOUR_G_CONNECTED),
    FOUR_G_DISCONNECTED(TriggerType.FOUR_G_DISCONNECTED),
    FIVE_G_CONNECTED(TriggerType.FIVE_G_CONNECTED),
    FIVE_G_DISCONNECTED(TriggerType.FIVE_G_DISCONNECTED),
    FIVE_G_AVAILABLE(TriggerType.FIVE_G_AVAILABLE),
    FIVE_G_MMWAVE_ENABLED(TriggerType.FIVE_G_MMWAVE_ENABLED),
    FIVE_G_MMWAVE_DISABLED(TriggerType.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_STANDALONE_CONNECTED(TriggerType.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(TriggerType.FIVE_G_STANDALONE_DISCONNECTED),
}

/** The type of the serving cell a cell trigger waits for. */
enum class TaskState(val triggerType: TriggerType) {
    /**
     * Each cell type maps to its own *_CELL trigger type.
     */
    CDMA(TriggerType.CDMA_CELL),
    WCDMA(TriggerType.WCDMA_CELL),
    GSM(TriggerType.GSM_CELL),
    NR(TriggerType.NR_CELL),
    LTE(TriggerType.LTE_CELL),
}

enum class NetworkEventType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.NETWORK_CONNECTED),
    DISCONNECTED(TriggerType.NETWORK_DISCONNECTED),
}

enum class ConnectionChangeType(val triggerType: TriggerType) {
    CONNECTION_CHANGED(TriggerType.CONNECTION_CHANGED),
}
