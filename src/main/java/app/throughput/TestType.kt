/*
 * Lists every job type as an enum. The name is the stored form, so renaming a value breaks stored
 * types and also the comparisons made against TestType names.
 */
package app.throughput

/**
 * The job types. A job's type is stored and compared by its name.
 */
enum class TestType {
    UPDATE_CONFIG,
    VALID_LOCATION,
    OPTIONAL_LOCATION,
    MANDATORY_LOCATION,
    FRESH_LOCATION_OR_WIFI_IP,
    SEND_RESULTS,
    SEND_DAILY_RESULTS,
    SEND_SINGLE_TASK_RESULT,
    TRIM_DATABASE_TABLES,
    LOW_DATA_TRANSFER,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    VIDEO,
    NEW_VIDEO,
    LATENCY,
    CORE,
    DAILY,
    UDP,
    PUBLIC_IP,
    REFLECTION,
    TRACEROUTE,
    THROUGHPUT_DOWNLOAD,
    THROUGHPUT_UPLOAD,
    THROUGHPUT_SERVER_RESPONSE,
    THROUGHPUT_ICMP,
    SCHEDULER_INFO,
    FLUSH_CONNECTION_INFO,
    WIFI_SCAN,
    CONNECTIVITY_ASSISTANT,
    WIFI_INFORMATION_ELEMENTS;

    /**
     * fromName checks each value's exact, case-sensitive name: "THROUGHPUT_UPLOAD" gives that
     * value, but "throughput_upload" gives null.
     */
    companion object {
        /**
         * Null for a name no type has.
         */
        fun fromName(name: String): TestType? = values().firstOrNull { it.name == name }
    }
}
