/*
 * A TimerTask that, when it fires, reports an ERROR result with the timeout value and then stops
 * the speed test's runner.
 */
package app.throughput

import app.speedtest.SpeedTest
import java.util.TimerTask

class TestTimeoutTask(private val timeoutMillis: Long, private val speedTest: SpeedTest) : TimerTask() {
    override fun run() {
        val status: String = "Timer has expired after $timeoutMillis"
        speedTest.reportResult(speedTest.testName, "ERROR", status)
        speedTest.testRunner.stop()
    }
}
