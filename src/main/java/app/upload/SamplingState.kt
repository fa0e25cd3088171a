/*
 * Counts samples and passes a rate through only once enough have come; the count never resets, so
 * each upload needs a new instance.
 */
package app.upload

/**
 * Counts a continuous upload's rate samples; the rate counts as measured from the
 * REQUIRED_SAMPLES-th sample on.
 */
class SamplingState {
    private var sampleCount = 0

    /** The measured rate, or 0.0 while too few samples have come. */
    fun add(rate: Double): Double {
        sampleCount++
        return if (sampleCount >= REQUIRED_SAMPLES) rate else 0.0
    }

    companion object {
        const val REQUIRED_SAMPLES = 20
    }
}
