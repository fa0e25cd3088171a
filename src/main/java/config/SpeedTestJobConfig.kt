package config

import app.upload.TestSize

/** The settings a speed-test job runs with. */
data class SpeedTestJobConfig(val testConfig: SpeedTestConfig)

/** The settings of each kind of speed test. */
data class SpeedTestConfig(
    val throughputTestConfig: ThroughputTestConfig,
    val serverResponseTestConfig: ServerResponseTestConfig = ServerResponseTestConfig()
)

/** The upload test's settings: the configs one run picks from. */
data class ThroughputTestConfig(val uploadConfigs: List<UploadConfig>)

/**
 * One upload: the URL template (a "%d" in it takes the server index, 0 until serverCount), the
 * upload's size, its time limit from the first written byte in ms, the HTTP method and the
 * interval of speed samples in ms (0: no samples).
 */
data class UploadConfig(
    val url: String,
    val serverCount: Int,
    val testSize: TestSize,
    val testDuration: Long,
    val requestMethod: String,
    val samplingInterval: Long
)
