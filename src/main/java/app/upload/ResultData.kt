/*
 * Gathers what one upload measures: the status, the byte count, the connection timings and the
 * server details, plus the sample lists split from the sampler's pairs.
 */
package app.upload

/**
 * What one upload gathers while it runs. downloadByteCount is the profile's download size, which
 * an upload does not use.
 */
class ResultData(var status: Int, downloadByteCount: Int, var byteCount: Long) {
    var samplingInterval = 0L
    var host: String? = null
    var ipAddress: String? = null
    var dnsLookupTime = 0
    var connectionTime = 0
    var throughput = 0.0
    var transferTime = 0L
    var serverDate = 0L
    var requestIds: String? = null
    var cdnPop: String? = null
    var speedSamples: List<Double>? = null
    var timeSamples: List<Long>? = null

    /** Splits the sampler's (ms since sampling began, kbit/s) pairs; none leaves both lists null. */
    fun addSamples(samples: List<Pair<Long, Double>>?) {
        if (samples == null) return
        // The sampler may still be adding to the list
        val taken = synchronized(samples) { samples.toList() }
        timeSamples = taken.map { it.first }
        speedSamples = taken.map { it.second }
    }
}
