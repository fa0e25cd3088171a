/*
 * Receives a throughput test's start, completion and error; only the error result may be null.
 */
package app.speedtest

interface ThroughputTaskListener {
    fun onTestStarted(result: ThroughputResult)

    fun onTestComplete(result: ThroughputResult)

    fun onTestError(result: ThroughputResult?)
}
