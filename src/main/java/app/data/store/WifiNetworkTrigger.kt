/*
 * Fires the WIFI_ON_OFF trigger, covering WIFI_ON and WIFI_OFF events, on network changes.
 * Construction registers this trigger as the scheduler's listener, so each change it reports calls
 * trigger().
 */
package app.data.store

import app.trigger.BaseTrigger
import app.trigger.TriggerEvent
import app.trigger.TriggerType
import network.NetworkEventListener
import network.NetworkEventScheduler
import repository.NetworkStateRepository

internal class WifiNetworkTrigger(
    private val networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventScheduler,
) : BaseTrigger(), NetworkEventListener {
    override val triggerType: TriggerType = TriggerType.WIFI_ON_OFF_TRIGGER

    override val events: List<TriggerEvent> = listOf(
        TriggerEvent.WIFI_ON,
        TriggerEvent.WIFI_OFF,
    )

    init {
        networkEventStabiliser.listener = this
    }

    override fun onNetworkChange() {
        trigger()
    }
}
