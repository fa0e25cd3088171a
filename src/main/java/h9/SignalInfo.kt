package h9

/**
 * The service state and the NR (5G) fields read beside it; null where nothing was read.
 */
data class SignalInfo(
    val state: Int,
    val signalStrength: Int?,
    val nrState: String?,
    val nrBearer: String?,
    val nrFrequencyRange: String?,
)
