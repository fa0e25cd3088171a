/*
 * Each method reads one block of a task's overrides into the config object its job takes, failing
 * on the first missing required key. Optional keys fall back to null, -1, zero, false, an empty
 * string or, for the adaptive settings, ExoPlayer's defaults. serverResponseJobConfig also writes
 * the probe's static port as it reads.
 */
package config

import app.upload.TestSize
import app.versioncheck.jobs.ScheduleJsonMapper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import util.getOptionalString
import media.StreamType
import org.json.JSONArray
import org.json.JSONObject
import remoteresource.RemoteVideoConfig
import task.ScheduleJobConfig
import task.TestTaskConfig
import udpprobe.UdpResponseProbe
import videotest.VideoBinding
import videotest.VideoConfig

/**
 * Reads the measurement jobs' settings from the config overrides of a task: "throughput_test_config",
 * "server_response_test_config" and "video_config", their keys in snake_case. A setting that is
 * absent throws JSONException. The adaptive config is read by a mapper with a CrashReporter host,
 * the host parseAdaptiveConfig reports through.
 */
class JobConfigJsonMapper(private val adaptiveConfigMapper: ScheduleJsonMapper) {

    /**
     * An empty upload_configs gives an empty list. A test_size that names no TestSize throws
     * IllegalArgumentException, not JSONException.
     */
    fun uploadJobConfig(overrides: JSONObject): SpeedTestJobConfig {
        val uploads = overrides.getJSONObject("throughput_test_config").getJSONArray("upload_configs")
        return SpeedTestJobConfig(SpeedTestConfig(ThroughputTestConfig(uploads.objects().map {
            UploadConfig(
                it.getString("url"), it.getInt("server_count"), TestSize.valueOf(it.getString("test_size")),
                it.getLong("test_duration"), it.getString("request_method"), it.getLong("sampling_interval"),
            )
        })))
    }

    // The probe sends to the settings' "port" (UdpResponseProbe.serverPort) of the host it picks.
    fun serverResponseJobConfig(overrides: JSONObject): SpeedTestJobConfig {
        val json = overrides.getJSONObject("server_response_test_config")
        // A missing endpoints key gives null, not an empty list; each endpoint that is present
        // needs host, latitude and longitude.
        val endpoints = json.optJSONArray("endpoints")?.objects()?.map {
            ServerEndpoint(it.getString("host"), it.getDouble("latitude"), it.getDouble("longitude"))
        }
        // Set before the remaining keys are read, so if a later key is missing, the new port is
        // already in place for every probe.
        UdpResponseProbe.serverPort = json.getInt("port")
        // A server-response job carries an empty upload list.
        return SpeedTestJobConfig(SpeedTestConfig(
            ThroughputTestConfig(emptyList()),
            ServerResponseTestConfig(
                endpoints, json.getString("default_host"), json.getInt("packet_count"), json.getInt("packet_size"),
                json.getInt("packet_interval"), json.getLong("test_duration"),
            ),
        ))
    }

    fun videoJobConfig(overrides: JSONObject): ScheduleJobConfig {
        val json = overrides.getJSONObject("video_config")
        val bindings = json.getJSONArray("bindings").objects().map {
            // weight, platform, resource and quality are required. A missing quality_override
            // becomes -1 and a missing format_preference becomes null; a format name StreamType
            // lacks throws IllegalArgumentException.
            VideoBinding(
                it.getInt("weight"), it.getString("platform"), it.getString("resource"), it.getString("quality"),
                getOptionalString("format_preference", it)?.let(StreamType::valueOf), it.optInt("quality_override", -1),
            )
        }
        // Without resource_options there are none; with it, all five keys are required.
        val resourceOptions = json.optJSONObject("resource_options")?.let {
            ResourceOptions(
                it.getString("base_url"), it.getString("api_key"), it.getString("user_agent"),
                it.getString("client_name"), it.getString("client_version"),
            )
        }
        // Required here are max_play_time_ms, the five timeouts and the four buffer sizes.
        // is_live_test defaults to false, youtube_extraction_mode to 0, and the other youtube
        // strings to empty, except youtube_url_format, which, like remote_resource_config,
        // defaults to null.
        return ScheduleJobConfig(TestTaskConfig(VideoConfig(
            bindings,
            adaptiveConfigMapper.parseAdaptiveConfig(json.optJSONObject("adaptive_config"), DEFAULT_ADAPTIVE_CONFIG),
            json.getLong("max_play_time_ms"), json.getLong("global_timeout"), json.getLong("initialisation_timeout"),
            json.getLong("buffering_timeout"), json.getLong("seeking_timeout"), json.getLong("video_info_request_timeout"),
            json.optBoolean("is_live_test"), json.getInt("default_buffer_ms"), json.getInt("max_buffer_ms"),
            json.getInt("buffer_for_playback_ms"), json.getInt("buffer_for_playback_after_rebuffer_ms"),
            json.optInt("youtube_extraction_mode"), getOptionalString("youtube_url_format", json),
            json.optString("youtube_service"), json.optString("youtube_regex"), json.optString("youtube_player_config"),
            resourceOptions, json.optJSONObject("remote_resource_config")?.let { RemoteVideoConfig(it.getString("url")) },
        )))
    }

    /**
     * Every element must be a JSON object, or getJSONObject throws.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /**
     * Every network type starts from the same initial bitrate estimate, the bandwidth override is
     * 0, and the live offsets and playback speeds are left unset.
     */
    private companion object {
        // ExoPlayer's own defaults, for the keys an "adaptive_config" leaves out.
        val DEFAULT_ADAPTIVE_CONFIG = AdaptiveConfig(
            AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
            AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
            AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
            AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT,
            0,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE,
            C.TIME_UNSET,
            C.TIME_UNSET,
            C.TIME_UNSET,
            false,
            C.RATE_UNSET,
            C.RATE_UNSET,
        )
    }
}
