/*
 * Collects named events as JSON objects in one list. Every method is synchronized on the recorder,
 * so several threads can record at once. clear starts a run afresh, and getEvents serializes the
 * list.
 */
package events

import android.os.SystemClock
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
        // The caller supplies the time on any clock it chooses; the other overload always uses
        // uptime.
        events.add(JSONObject().put("name", name).put("time", time))
    }

    /** An event with what goes with it, timed by the uptime clock. */
    @Synchronized
    fun record(name: String, extra: Any?) {
        // putOpt skips a null extra, so that event has only a name and a time.
        events.add(JSONObject().put("name", name).put("time", SystemClock.uptimeMillis()).putOpt("extra", extra))
    }

    /** The events as a JSON array of {"name", "time"} objects. */
    @Synchronized
    fun getEvents(): String = JSONArray(events).toString()
}
