/*
 * Converts throughput server response results, covering latency, jitter, packet counts, test
 * configuration and timing strings, between JSONObject and ThroughputResultRecord. As in the other
 * result mappers here, the companion fromJson parses so it can be used without an instance, the
 * override delegates to it, and toJson adds the keys to the base mapper's JSON. These keys are
 * lower case, unlike the download mapper's, and JSON keys are case sensitive.
 */
package app.jobresult.mapper

import app.job.JobIdFactory
import results.ThroughputResultRecord
import org.json.JSONObject

class ThroughputServerResponseResultMapper : BaseResultMapper<ThroughputResultRecord>(){

    companion object{
        fun fromJson(input: JSONObject) : ThroughputResultRecord {
            // Common identity fields come from parseCommonResultData. Every getDouble and getInt
            // below throws JSONException on a missing or non-numeric key, so one absent statistic
            // rejects the whole record.
            val common = parseCommonResultData(input)

            val minLatency = input.getDouble("throughput_server_response_min_latency")
            val maxLatency = input.getDouble("throughput_server_response_max_latency")
            val avgLatency = input.getDouble("throughput_server_response_avg_latency")

            val minJitter = input.getDouble("throughput_server_response_min_jitter")
            val maxJitter = input.getDouble("throughput_server_response_max_jitter")
            val avgJitter = input.getDouble("throughput_server_response_avg_jitter")

            val packetsSent = input.getInt("throughput_server_response_packets_sent")
            val packetsDiscarded = input.getInt("throughput_server_response_packets_discarded")
            // The percentage is read as stored rather than derived from packetsDiscarded and
            // packetsSent. A record holding 10 sent and 2 discarded keeps whatever percentage was
            // written, whether 20 or anything else.
            val packetsDiscardPercentage = input.getDouble("throughput_server_response_packets_discard_percentage")

            val packetsLost = input.getInt("throughput_server_response_packets_lost")
            val packetsLostPercentage = input.getDouble("throughput_server_response_packets_lost_percentage")

            // The test server and the sent times, received times, received packets and events
            // strings are the only fields read through JobIdFactory.getStringOrNull rather than a
            // JSONObject getter. Each one is written back through the matching putStringOrNull.
            val testServer = JobIdFactory.getStringOrNull("throughput_server_response_test_server",input)

            // getInt coerces any JSON number, so a packet size stored as 512.9 would parse as 512.
            val configNumberOfPackets = input.getInt("throughput_server_response_config_number_of_packets")
            val configPacketSize = input.getInt("throughput_server_response_config_packet_size")
            val configPacketDelay = input.getInt("throughput_server_response_config_packet_delay")

            val testStatus = input.getInt("throughput_server_response_test_status")
            val dnsLookupTime = input.getInt("throughput_server_response_dns_lookup_time")

            val sentTimes = JobIdFactory.getStringOrNull("throughput_server_response_sent_times",input)
            val receivedTimes = JobIdFactory.getStringOrNull("throughput_server_response_received_times",input)
            val receivedPackets = JobIdFactory.getStringOrNull("throughput_server_response_received_packets",input)
            val events = JobIdFactory.getStringOrNull("throughput_server_response_events",input)

            // Named arguments bind each parsed value to its field regardless of order, so adding a
            // field means adding it both here and in toJson.
            return ThroughputResultRecord(
                id = common.id,
                taskId = common.taskId,
                taskName = common.taskName,
                timestamp = common.timestamp,
                taskType = common.taskType,
                jobId = common.jobId,
                minLatency = minLatency,
                maxLatency = maxLatency,
                avgLatency = avgLatency,
                minJitter = minJitter,
                maxJitter = maxJitter,
                avgJitter = avgJitter,
                packetsSent = packetsSent,
                packetsDiscarded= packetsDiscarded,
                packetsDiscardPercentage = packetsDiscardPercentage,
                packetsLost = packetsLost,
                packetsLostPercentage = packetsLostPercentage,
                testServer = testServer,
                configNumberOfPackets = configNumberOfPackets,
                configPacketSize= configPacketSize,
                configPacketDelay = configPacketDelay,
                testStatus = testStatus,
                dnsLookupTime = dnsLookupTime,
                sentTimes = sentTimes,
                receivedTimes = receivedTimes,
                receivedPackets = receivedPackets,
                events = events

            )
        }
    }

    override fun fromJson(input: JSONObject) : ThroughputResultRecord = Companion.fromJson(input)

    override fun toJson(input: ThroughputResultRecord) : JSONObject {
        val json = super.toJson(input)

        json.apply {

            // JSONObject.put rejects NaN and infinite doubles with JSONException, so every
            // latency, jitter and percentage value must be finite for serialization to succeed.
            put("throughput_server_response_min_latency",input.minLatency)
            put("throughput_server_response_max_latency",input.maxLatency)
            put("throughput_server_response_avg_latency",input.avgLatency)

            put("throughput_server_response_min_jitter",input.minJitter)
            put("throughput_server_response_max_jitter",input.maxJitter)
            put("throughput_server_response_avg_jitter",input.avgJitter)

            put("throughput_server_response_packets_sent",input.packetsSent)
            put("throughput_server_response_packets_discarded",input.packetsDiscarded)
            put("throughput_server_response_packets_discard_percentage",input.packetsDiscardPercentage)

            put("throughput_server_response_packets_lost",input.packetsLost)
            put("throughput_server_response_packets_lost_percentage",input.packetsLostPercentage)

            // Fields are written in the same order that fromJson reads them, though JSONObject
            // keeps no order. Only exact key names matter for the round trip.
            JobIdFactory.putStringOrNull(json,"throughput_server_response_test_server",input.testServer)

            put("throughput_server_response_config_number_of_packets",input.configNumberOfPackets)
            put("throughput_server_response_config_packet_size",input.configPacketSize)
            put("throughput_server_response_config_packet_delay",input.configPacketDelay)

            put("throughput_server_response_test_status",input.testStatus)
            put("throughput_server_response_dns_lookup_time",input.dnsLookupTime)

            JobIdFactory.putStringOrNull(json,"throughput_server_response_sent_times",input.sentTimes)
            JobIdFactory.putStringOrNull(json,"throughput_server_response_received_times",input.receivedTimes)
            JobIdFactory.putStringOrNull(json,"throughput_server_response_received_packets",input.receivedPackets)
            JobIdFactory.putStringOrNull(json,"throughput_server_response_events",input.events)

        }

        return json
    }
}
