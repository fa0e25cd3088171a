/*
 * Mappers for results read back from the common fields alone: each fromJson parses the six values
 * and hands them, in build's order, to the result's constructor. Only VideoResultMapper writes
 * more than the common keys, and its fromJson still rebuilds TestEvents from the common fields
 * alone.
 */
package app.jobresult.mapper

import app.testresult.CoreResult
import app.testresult.DailyResult
import app.testresult.DownloadSpeedResult
import app.testresult.LatencyResult
import app.testresult.PublicIpResult
import app.testresult.TestEvents
import app.testresult.ThroughputIcmpResult
import app.testresult.UdpResult
import app.testresult.UploadSpeedResult
import app.testresult.WifiInformationElementsResult
import common.YouTubeDataSource
import org.json.JSONObject

// The mappers of results that hold only the common fields: toJson is the base mapper's.

class CoreResultConfig

class CoreResultMapper(val config: CoreResultConfig) : BaseResultMapper<CoreResult>() {
    /**
     * The constructor reference fits build only when the result takes exactly id, taskId,
     * taskName, jobType, dataEndpoint and time, in that order; a constructor that differs won't
     * compile here.
     */
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::CoreResult)
}

class DailyResultMapper : BaseResultMapper<DailyResult>() {
    /**
     * A missing common key throws JSONException from parseCommon before any result is built.
     */
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::DailyResult)
}

class UdpProgressResultMapper : BaseResultMapper<UdpResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::UdpResult)
}

class LatencyResultMapper(val dateConverter: YouTubeDataSource) : BaseResultMapper<LatencyResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::LatencyResult)
}

class DownloadResultMapper : BaseResultMapper<DownloadSpeedResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::DownloadSpeedResult)
}

class UploadResultMapper : BaseResultMapper<UploadSpeedResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::UploadSpeedResult)
}

class VideoResultMapper : BaseResultMapper<TestEvents>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::TestEvents)

    // The measurement the video test reported goes beside the common fields.
    override fun toJson(input: TestEvents): JSONObject = super.toJson(input).also(input::addToJson)
}

class PublicIpResultMapper : BaseResultMapper<PublicIpResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::PublicIpResult)
}

class IcmpJobResultMapper : BaseResultMapper<ThroughputIcmpResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::ThroughputIcmpResult)
}

class WifiInformationElementsResultMapper : BaseResultMapper<WifiInformationElementsResult>() {
    override fun fromJson(input: JSONObject) = parseCommon(input).build(::WifiInformationElementsResult)
}
