/*
 * Every method has an empty default body, so an implementer overrides only the calls it handles
 * and the others do nothing.
 */
package task

import app.result.ThroughputRecord
import testevents.TestEvents

/**
 * Takes what a task's test reports: a video test its progress, result or error, a speed test its
 * record as soon as it is known and again once the test has finished. Each takes what it needs.
 */
interface ResultReporter {
    fun onTestProgress(type: String, progress: TestEvents) {}
    fun onTestResult(type: String, result: TestEvents) {}
    fun onTestError(type: String, error: String) {}
    fun onResult(testName: String, result: ThroughputRecord) {}
    fun onFinished(testName: String, result: ThroughputRecord) {}
}
