/*
 * Passes each per-sample rate from ProgressMonitor through SamplingState and publishes it only
 * when SamplingState returns a positive value, which it never does before enough samples.
 */
package app.upload

/**
 * Connects a ProgressMonitor to the upload: its rates go to samplingState, and once that has
 * measured a rate, UploadTester.continuousRate ends the upload's write loop.
 */
class MonitorConfig {
    /**
     * Must be assigned before the monitor's first sample; otherwise onProgress throws
     * UninitializedPropertyAccessException.
     */
    lateinit var samplingState: SamplingState

    val progressListener = object : ProgressMonitor.ProgressListener {
        override fun onProgress(rate: Double) {
            val measured = samplingState.add(rate)
            if (measured > 0.0) {
                UploadTester.continuousRate = measured
            }
        }
    }
}
