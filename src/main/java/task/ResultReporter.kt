package task

import testevents.TestEvents

/**
 * Takes what a task's test reports.
 */
interface ResultReporter {
    fun onTestProgress(type: String, progress: TestEvents)
    fun onTestResult(type: String, result: TestEvents)
    fun onTestError(type: String, error: String)
}
