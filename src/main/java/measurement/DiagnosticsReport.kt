/*
 * Holds one Wi-Fi scan result: the common JobResult fields, the access point's readings, the
 * version and config identifiers, and the connection it was taken on.
 */
package measurement

import app.job.base.JobResult

/**
 * A Wi-Fi scan's report: the connected access point, the app and config versions, and the
 * connection it was taken on.
 */
data class DiagnosticsReport(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val wifiBssid: String,
    val wifiSsid: String,
    val wifiRssi: Int,
    val wifiFrequency: Int,
    val wifiCapabilities: String,
    val wifiChannelWidth: Int?,
    val wifiStandard: Int?,
    val wifiInformationElements: String?,
    val wifiScanLocation: LocationInfo?,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: Int,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val connectionId: String?,
    val connectionStartTime: Long?,
) : JobResult() {
    companion object {
        /**
         * Returns a copy with only the id changed; the argument keeps its old id, so callers must
         * use the returned instance.
         */
        fun withId(result: DiagnosticsReport, id: Long) = result.copy(id = id)
    }
}
