/*
 * Each constant is an event type that an EventRunnable carries while it waits.
 */
package network

/** The network events the scheduler settles, each type on its own. */
enum class LongRunningPipeline {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF,
    CONNECTIVITY_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED,
}
