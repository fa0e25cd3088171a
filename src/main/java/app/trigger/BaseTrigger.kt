/*
 * Sends each trigger to its observers, and observers may change while a trigger is being sent.
 */
package app.trigger

import java.util.concurrent.CopyOnWriteArrayList

/** The events a trigger source reports. */
enum class TriggerEvent {
    WIFI_ON,
    WIFI_OFF,
}

/**
 * A source that sets off a scheduling: [trigger] tells every observer, with the source, so the
 * observer can act on its [triggerType].
 */
abstract class BaseTrigger {
    abstract val triggerType: TriggerType
    abstract val events: List<TriggerEvent>

    /**
     * The list is copied on each write, so an observer can add or remove observers while trigger
     * iterates, and that iteration still covers the observers present when it began.
     */
    private val observers = CopyOnWriteArrayList<Observer>()

    fun interface Observer {
        fun onTriggered(trigger: BaseTrigger)
    }

    fun addObserver(observer: Observer) {
        // An observer already present is not added again, so it is called once per trigger.
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun trigger() {
        // Observers run in the order they were added, on the thread that calls trigger.
        observers.forEach { it.onTriggered(this) }
    }
}
