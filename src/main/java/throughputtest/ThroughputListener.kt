/*
 * Both callbacks take a ThroughputTestResult, and SpeedTestRunner keeps one such listener in its
 * listener field.
 */
package throughputtest

/** Gets a server-response test's result when the test starts and when it is complete. */
interface ThroughputListener {
    fun onTestStarted(result: ThroughputTestResult)

    fun onTestComplete(result: ThroughputTestResult)
}
