/*
 * Small adapters that each hold a VideoPlayer and turn callbacks from the video-info request,
 * posted runnables, traffic sampling, network detection and service-state detection into calls on
 * it. The traffic and service-state handlers read player.stopped first and drop anything that
 * arrives after stopPlayer has begun, so nothing lands in the measurement once it is being
 * reported. Traffic rows go into player.info under a lock on that same info object.
 */
package videoplayer

import android.os.SystemClock
import android.telephony.ServiceState
import detection.NetworkChangeListener
import detection.ServiceStateDetector
import device.ConnectivityInfo
import events.EventRecorder
import http.HttpRequestProvider
import http.ResponseHandler
import org.json.JSONArray

/**
 * What the video-info request tells the player.
 */
class PlayerCallbacks(private val player: VideoPlayer) {

    /**
     * The player stores host and ip and sets videoInfoReceived, so a pending
     * VIDEO_INFO_REQUEST_TIMEOUT finds nothing to fail.
     */
    fun onVideoInfo(host: String, ip: String?, responseCode: Int) = player.onVideoInfo(host, ip, responseCode)
}

/**
 * Builds the player on its thread.
 */
class PlayerStartRunnable(private val player: VideoPlayer) : Runnable {

    override fun run() = player.startPlayer()
}

/**
 * Marks, on the player's thread, when the global timeout started counting.
 */
class PlayerTimeoutHandler(private val player: VideoPlayer) : Runnable {

    /**
     * The event's extra is the configured globalTimeout value.
     */
    override fun run() = player.addEvent("GLOBAL_TIMEOUT_STARTED", player.globalTimeout)
}

/**
 * Keeps the traffic readings of a running test, each with its time.
 */
class PlayerTrafficHandler(private val player: VideoPlayer) {

    fun onTraffic(bytes: Long) {
        if (player.stopped.get()) return
        // The JSONArray is appended here from the caller's thread, so writers share one lock on
        // info.
        synchronized(player.info) {
            // Each reading is a two-element row [uptime ms, bytes], for example [12000, 5230].
            player.info.trafficEvents.put(JSONArray().put(SystemClock.uptimeMillis()).put(bytes))
        }
    }
}

/**
 * Records network changes during the test and tells the measurement listener.
 */
class PlayerNetworkListener(private val player: VideoPlayer, private val eventRecorder: EventRecorder) :
    NetworkChangeListener {

    /**
     * The recorder and the listener get the same name and network type.
     */
    override fun onNetworkChanged(networkType: Int) {
        eventRecorder.record("NETWORK_CHANGED", networkType)
        player.measurementListener?.onCustomEvent(CustomEvent("NETWORK_CHANGED", networkType))
    }
}

/**
 * Records the phone's service state changes during the test.
 */
class PlayerServiceStateListener(private val player: VideoPlayer, private val eventRecorder: EventRecorder) :
    ServiceStateDetector.Listener {

    override fun onServiceStateChanged(serviceState: ServiceState, screenOn: Boolean) {
        if (player.stopped.get()) return
        // The extra joins the state number and the screen flag with a comma, for example "0,true".
        eventRecorder.record("SERVICE_STATE_CHANGED", "${serviceState.state},$screenOn")
    }
}

/**
 * The connectivity and HTTP parts the stream getters share.
 */
class PlayerResourceFactory(val connectivityInfo: ConnectivityInfo) {
    val responseParser = ResponseHandler()
    /**
     * The requester is built around the responseParser created just above.
     */
    val httpRequester = HttpRequestProvider(responseParser)
}
