package events

import android.os.SystemClock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records the named events of a test with the time each happened.
 */
open class EventRecorder {

    private val events = JSONArray()

    @Synchronized
    fun record(name: String, extra: Any?) {
        events.put(JSONObject().put("name", name).put("time", SystemClock.uptimeMillis()).putOpt("extra", extra))
    }

    /**
     * The events so far as a JSON array.
     */
    @Synchronized
    fun getEvents(): String = events.toString()
}
