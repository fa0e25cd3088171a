/*
 * Keeps each data source's latest state and sends each report to the source's listeners. The
 * subclasses differ only in how reports arrive: by broadcast, by platform callback, or by direct
 * calls to report.
 */
package app.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the latest state of one kind that the device reported, and passes each report on to its
 * listeners. The state is null until the first report.
 */
open class TriggerDataSource<S : Any> {
    /**
     * Volatile because reports can come from a receiver or callback thread while triggers read the
     * state from another.
     */
    @Volatile
    var state: S? = null
        private set

    /**
     * add does not check for duplicates, so a listener added twice is called twice on each report.
     */
    private val listeners = CopyOnWriteArrayList<(S) -> Unit>()

    fun addListener(listener: (S) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (S) -> Unit) {
        listeners.remove(listener)
    }

    fun report(newState: S) {
        state = newState
        // The state is stored before the listeners run, so a listener that reads state sees the
        // new value.
        listeners.forEach { it(newState) }
    }

    // A source the SDK's own code reports to has nothing to start or stop.
    open fun start(context: Context) {}

    open fun stop(context: Context) {}
}

/**
 * A data source fed by Android broadcasts: while started, each broadcast of [actions] is read into
 * a state and reported. A broadcast that reads as null (an intermediate Wi-Fi state, say) is not.
 */
class BroadcastTriggerDataSource<S : Any>(
    private val actions: List<String>,
    private val readState: (Context, Intent) -> S?,
) : TriggerDataSource<S>() {
    /**
     * Non-null exactly while the source is started; stop uses it to know what to unregister.
     */
    private var receiver: BroadcastReceiver? = null

    override fun start(context: Context) {
        // Started once; a second start keeps the one receiver.
        if (receiver != null) return
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                readState(context, intent)?.let(::report)
            }
        }
        // One receiver covers every action, and each broadcast goes through the same readState.
        val filter = IntentFilter().apply { actions.forEach(::addAction) }
        // Only system broadcasts are listened to, so no export flag is needed.
        context.registerReceiver(newReceiver, filter)
        receiver = newReceiver
    }

    override fun stop(context: Context) {
        // A stop with no start, or a second stop, does nothing because the receiver is null.
        receiver?.let(context::unregisterReceiver)
        receiver = null
    }
}

/**
 * A data source fed by an Android callback: while started, [register] hands each state the
 * callback reads to report and returns the registration, which [unregister] drops on the stop.
 */
class CallbackTriggerDataSource<S : Any>(
    private val register: (Context, (S) -> Unit) -> Any,
    private val unregister: (Context, Any) -> Unit,
) : TriggerDataSource<S>() {
    /**
     * Whatever register returned, handed back to unregister as it is; non-null only while started.
     */
    private var registration: Any? = null

    override fun start(context: Context) {
        // Started once; a second start keeps the one registration.
        if (registration == null) registration = register(context, ::report)
    }

    override fun stop(context: Context) {
        // A stop with no start does nothing, so unregister is called once per registration.
        registration?.let { unregister(context, it) }
        registration = null
    }
}

/**
 * Matches the connected Wi-Fi network's SSID against the wifi_ssid_regex a task's definition gives;
 * with no regex no SSID matches.
 */
class WifiSsidMatcher {
    var regex: String? = null

    /**
     * The regex must match the whole SSID: "Home.*" matches "Home5G", but "Home" does not match
     * "MyHome". The pattern is compiled again on every call.
     */
    fun matches(ssid: String): Boolean = regex?.toRegex()?.matches(ssid) ?: false
}
