package events

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the events that happen while a test runs, in the order they happen.
 */
open class EventRecorder {
    private val events = ArrayList<JSONObject>()

    @Synchronized
    fun clear() = events.clear()

    @Synchronized
    fun record(name: String, time: Long) {
        events.add(JSONObject().put("name", name).put("time", time))
    }

    /** The events as a JSON array of {"name", "time"} objects. */
    @Synchronized
    fun getEvents(): String = JSONArray(events).toString()
}
