package app.speedtest

/**
 * A speed test under way: its name, what runs it, and where its results go.
 */
interface SpeedTest {
    val testName: String

    val testRunner: TestRunner

    fun reportResult(testName: String, status: String, message: String)

    interface TestRunner {
        fun stop()
    }
}
