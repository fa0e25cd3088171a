/*
 * Wraps the report mapper so stored Wi-Fi scans carry the common result keys as well.
 */
package app.jobresult.mapper

import connectivity.job.ConnectivityJobResultMapper
import measurement.DiagnosticsReport
import org.json.JSONObject

/**
 * Maps a Wi-Fi scan's DiagnosticsReport through the report mapper (ConnectivityJobResultMapper
 * variant 1). That mapper writes only the report's own fields, so the common ones are added here.
 */
class WifiScanResultMapper(
    private val reportMapper: ConnectivityJobResultMapper,
) : BaseResultMapper<DiagnosticsReport>() {

    override fun toJson(input: DiagnosticsReport): JSONObject = super.toJson(input).apply {
        val report = reportMapper.toJson(input)
        // Report keys are copied after the common ones, so a shared name takes the report's value.
        report.keys().forEach { put(it, report.get(it)) }
    }

    /**
     * Reads through the untyped fromJson; anything but a DiagnosticsReport from it fails this
     * cast.
     */
    override fun fromJson(input: JSONObject) = reportMapper.fromJson(input as Any?) as DiagnosticsReport
}
