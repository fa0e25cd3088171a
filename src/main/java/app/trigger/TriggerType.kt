/*
 * Names every trigger kind that a task config can give and every source that can set off a
 * scheduling.
 */
package app.trigger

/**
 * What a trigger stands for. The config values name a task's start and stop conditions and are
 * read from their lower-case raw value ("screen_on"); the *_TRIGGER values name what set off a
 * scheduling (a data source or a command) and build no trigger of their own.
 */
enum class TriggerType {
    APP_LIFECYCLE,
    CELLULAR_CONNECTED,
    CELLULAR_DISCONNECTED,
    WIFI_CONNECTED,
    WIFI_CONNECTED_TO_SSID,
    WIFI_DISCONNECTED,
    WIFI_ON,
    WIFI_OFF,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    DEVICE_BOOT,
    DEVICE_SHUTDOWN,
    BATTERY_LOW,
    BATTERY_OK,
    SCREEN_ON,
    SCREEN_OFF,
    ON_CALL,
    NOT_ON_CALL,
    AUDIO_ON_CALL,
    AUDIO_NOT_ON_CALL,
    AUDIO_ON_TELEPHONY_CALL,
    AUDIO_NOT_ON_TELEPHONY_CALL,
    AUDIO_ON_VOIP_CALL,
    AUDIO_NOT_ON_VOIP_CALL,
    LOCATION_HAS_IMPROVED,
    LOCATION_EXPIRED,
    LOCATION_ENABLED_MANDATORY,
    LOCATION_ENABLED_OPTIONAL,
    LOCATION_DISABLED_MANDATORY,
    LOCATION_DISABLED_OPTIONAL,
    APP_FOREGROUND,
    APP_BACKGROUND,
    APP_BUCKET_ACTIVE,
    APP_BUCKET_WORKING_SET,
    APP_BUCKET_FREQUENT,
    APP_BUCKET_RARE,
    APP_BUCKET_RESTRICTED,
    TWO_G_CONNECTED,
    TWO_G_DISCONNECTED,
    THREE_G_CONNECTED,
    THREE_G_DISCONNECTED,
    FOUR_G_CONNECTED,
    FOUR_G_DISCONNECTED,
    FIVE_G_CONNECTED,
    FIVE_G_DISCONNECTED,
    FIVE_G_AVAILABLE,
    FIVE_G_MMWAVE_ENABLED,
    FIVE_G_MMWAVE_DISABLED,
    FIVE_G_STANDALONE_CONNECTED,
    FIVE_G_STANDALONE_DISCONNECTED,
    CDMA_CELL,
    WCDMA_CELL,
    GSM_CELL,
    NR_CELL,
    LTE_CELL,
    NETWORK_CONNECTED,
    NETWORK_DISCONNECTED,
    CONNECTION_CHANGED,
    WIFI_SCAN,
    /**
     * These three come from scheduling sources rather than configs, yet fromRawValue still accepts
     * their lower-case names.
     */
    WIFI_ON_OFF_TRIGGER,
    SCHEDULE_TASK_COMMAND_TRIGGER,
    RESCHEDULE_TASK_COMMAND_TRIGGER;

    /**
     * fromRawValue lowercases each name and compares it exactly with the raw value, so the raw
     * value must already be lower-case: "screen_on" gives SCREEN_ON, but "SCREEN_ON" gives null.
     * Each name is unique, so the first match is the only one.
     */
    companion object {
        // A value no type has (a typo, a newer config) gives null, so the trigger is dropped.
        fun fromRawValue(rawValue: String): TriggerType? =
            values().firstOrNull { it.name.lowercase() == rawValue }
    }
}
