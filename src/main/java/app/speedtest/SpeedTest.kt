/*
 * Describes a running speed test: its name, a runner that can be stopped, and a callback taking a
 * status and message for each test. SpeedTestResult parses its samples into floats once, when it
 * is built, and percentile summarises such sample lists.
 */
package app.speedtest

import org.json.JSONArray
import java.util.AbstractMap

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


    /**
     * One test's samples and the config entry (key and value) it ran under. The samples come as
     * a JSON array of numbers.
     */
    class SpeedTestResult(key: String, value: String, val type: String, val name: String, rawJsonResults: String) {
        val config: Map.Entry<String, String> = AbstractMap.SimpleImmutableEntry(key, value)

        /**
         * Parsing runs in the constructor, so malformed JSON or an element that is not a number
         * throws when the result is built.
         */
        val results: List<Float> = JSONArray(rawJsonResults).let { array ->
            List(array.length()) { array.getDouble(it).toFloat() }
        }

        // Mean of the samples; -1 when there are none, as for the other figures of the summary.
        fun average(): Float = if (results.isEmpty()) -1f else results.average().toFloat()
    }

    companion object {
        /**
         * The p-th percentile of the values, interpolated between the two nearest ranks, so 50
         * gives the median.
         */
        fun percentile(p: Int, values: List<Float>): Float {
            val sorted = values.sorted()
            // With p = 90 and five values, position is 0.9 * 4 = 3.6, so lower is 3 and upper is
            // 4, and the result is sorted[3] plus 0.6 of the gap to sorted[4]. An empty list has
            // no index 0, so it throws.
            val position = p / 100f * (sorted.size - 1)
            val lower = position.toInt()
            val upper = minOf(lower + 1, sorted.size - 1)
            return sorted[lower] + (sorted[upper] - sorted[lower]) * (position - lower)
        }
    }
}
