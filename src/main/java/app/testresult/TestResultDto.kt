package app.testresult

/**
 * A speed test's summary. rawJsonResults holds the samples as a JSON array, jsonResults the same
 * samples with three decimals.
 */
data class TestResultDto(
    val key: String,
    val value: String,
    val type: String,
    val average: Float,
    val percentile: Float,
    val min: Int,
    val max: Int,
    val numSamples: Int,
    val jsonResults: String,
    val name: String,
    val packetLoss: Float,
    val rawJsonResults: String,
)
