package app.mapping

import app.jobstatus.JobStatusSource

/**
 * Returns the name of the status of the given source.
 */
object JobStatusNameExtractor : (JobStatusSource) -> String {
    /**
     * Any stored output depends on the status's name staying unchanged.
     */
    override fun invoke(status: JobStatusSource): String = status.status().name
}
