/*
 * Sender and receiver share one socket to a reflector. startReceiver reads the socket field and
 * starts its clock when called, so socket must be set first; a send time earlier than that start
 * comes out negative. The receiver fills results and the reply count under this probe's lock, and
 * ResponseCallback writes send errors under the same lock. Once finished, the bundle's arrays and
 * receiveStatus go to calculateStatistics and ServerResponseHelper.processResults.
 */
package udpprobe

import android.os.Bundle
import config.ServerResponseTestConfig
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

/**
 * One run of the UDP server-response test. A ProbeTask sends numbered packets that carry their
 * send time, the server sends each one back, and the receiver thread notes every reply. The
 * runner waits on this object's monitor; the receiver notifies it once finished.
 *
 * Packets: sequence number (long, from 1) then send time (long, System.nanoTime), padded to the
 * packet size.
 */
class UdpResponseProbe {
    /**
     * Written under the lock but volatile, so a waiter can check it without taking the lock.
     */
    @Volatile
    var finished = false

    /** [0]: replies received so far; RECEIVE_ERROR or SEND_ERROR once one of those happened. */
    var receiveStatus = LongArray(1)

    /**
     * startReceiver reads it with !!, so calling that before setting it throws
     * NullPointerException.
     */
    var socket: DatagramSocket? = null

    /** The receiver's outcome: "srtest_2", "srtest_3" and "srtest_5" (see startReceiver). */
    val results = Bundle()

    /**
     * Volatile because stop is called from a thread other than the receiver and sender loops that
     * read it.
     */
    @Volatile
    private var stopped = false

    /**
     * Reads replies on a thread of its own until userId of them came back or txpkts ms passed.
     * It then puts in results the sequence numbers in arrival order ("srtest_2", 0 for none), the
     * send and receive times of each reply in µs since this start ("srtest_3", two per reply) and
     * a ProbeStatus value ("srtest_5"), and marks the probe finished.
     */
    fun startReceiver(userId: Int, txpkts: Long, pktsize: Int, threadFactory: ThreadFactory) {
        // The socket is taken once, so changing socket later does not affect a running receiver.
        val receiveSocket = socket!!
        // The zero point for every recorded time and for the deadline.
        val start = System.nanoTime()
        threadFactory.newThread {
            // Sized to the expected reply count userId; slots never filled stay 0, both here and
            // in times.
            val sequenceNumbers = LongArray(userId)
            val times = IntArray(userId * 2)
            // At least HEADER_SIZE bytes, so the two longs can be read even when pktsize is
            // smaller: a pktsize of 10 gives a 16-byte buffer.
            val buffer = ByteArray(maxOf(pktsize, HEADER_SIZE))
            val packet = DatagramPacket(buffer, buffer.size)
            // txpkts is in ms: 5000 puts the deadline 5,000,000,000 ns after start.
            val deadline = start + txpkts * 1_000_000L
            var count = 0
            // Stays ERROR if an IOException cuts the loop short.
            var status = ProbeStatus.ERROR.value
            try {
                // The deadline is checked only when receive returns, so the socket needs a read
                // timeout for a silent server not to block past it.
                while (!stopped && count < userId && System.nanoTime() < deadline) {
                    try {
                        receiveSocket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        // No reply within the socket's timeout: check the deadline again
                        continue
                    }
                    // Taken straight after receive, before the buffer is read, so parsing time is
                    // not counted in the latency.
                    val received = System.nanoTime()
                    val data = ByteBuffer.wrap(buffer)
                    sequenceNumbers[count] = data.getLong(0)
                    // Both times come from System.nanoTime in this process, so their difference is
                    // meaningful. A packet sent 2,000,000 ns and received 27,500,000 ns after
                    // start is stored as 2000 and 27500 µs, which calculateStatistics turns into a
                    // 25.5 ms latency.
                    times[count * 2] = ((data.getLong(8) - start) / 1000L).toInt()
                    times[count * 2 + 1] = ((received - start) / 1000L).toInt()
                    count++
                    synchronized(this@UdpResponseProbe) {
                        // An error already reported stays
                        if (receiveStatus[0] >= 0) receiveStatus[0] = count.toLong()
                    }
                }
                // With userId 10, ten replies give COMPLETED, none gives ERROR and seven give
                // TIMEOUT; a stop after some replies also ends here as TIMEOUT.
                status = when (count) {
                    userId -> ProbeStatus.COMPLETED.value
                    0 -> ProbeStatus.ERROR.value
                    else -> ProbeStatus.TIMEOUT.value
                }
            } catch (e: IOException) {
                // A closed socket after stop() is the normal end, anything else an error
                if (!stopped) {
                    // Only a failure not caused by stop becomes RECEIVE_ERROR, and it overwrites
                    // the reply count.
                    synchronized(this@UdpResponseProbe) { receiveStatus[0] = RECEIVE_ERROR }
                }
            } finally {
                // Runs on every exit, so the bundle always gets the arrays, filled or not, and
                // waiters are always woken.
                synchronized(this@UdpResponseProbe) {
                    results.putLongArray("srtest_2", sequenceNumbers)
                    results.putIntArray("srtest_3", times)
                    results.putInt("srtest_5", status)
                    // Set before notifyAll and inside the same lock, so a woken waiter that
                    // rechecks finished sees true.
                    finished = true
                    (this@UdpResponseProbe as java.lang.Object).notifyAll()
                }
            }
        }.start()
    }

    /** Ends the receiver and the sender: they stop at their next packet or socket close. */
    fun stop() {
        // Does not close the socket, so a blocked receive ends only on a reply, on its timeout or
        // on a close made elsewhere.
        stopped = true
    }

    /** How the sender tells this probe about a packet it could not send. */
    inner class ResponseCallback {
        /**
         * A send error after stop is ignored. Otherwise SEND_ERROR replaces the reply count, and
         * the receiver's later updates leave it alone because they only write over non-negative
         * values. notifyAll wakes waiters before the receiver is done, so finished can still be
         * false at that point.
         */
        fun onSendError() {
            synchronized(this@UdpResponseProbe) {
                if (!stopped) {
                    receiveStatus[0] = SEND_ERROR
                    (this@UdpResponseProbe as java.lang.Object).notifyAll()
                }
            }
        }

        /**
         * The sender checks this before every packet.
         */
        val isStopped: Boolean
            get() = stopped
    }

    /**
     * Sends packetCount packets of packetSize bytes to the reflector at address, packetInterval ms
     * apart, on an executor of its own. A send that fails ends the run through the callback.
     */
    class ProbeTask(
        private val socket: DatagramSocket,
        private val address: InetAddress,
        private val packetCount: Int,
        private val packetSize: Int,
        private val packetInterval: Int,
        private val callback: ResponseCallback,
        threadFactory: ThreadFactory
    ) {
        /**
         * One thread per task keeps the packets in order. The Future from start can cancel the
         * run, and an interrupt during the sleep ends it through InterruptedException.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory)

        fun start(): Future<*> = executor.submit {
            val buffer = ByteArray(maxOf(packetSize, HEADER_SIZE))
            try {
                // Sequence numbers start at 1, so a 0 in the receiver's arrays marks an empty
                // slot; a packetCount of 0 or less sends nothing.
                for (sequence in 1..packetCount) {
                    if (callback.isStopped) break
                    // The same buffer is reused: bytes 0 to 15 are rewritten each time, the send
                    // time just before the send, and the padding stays zero.
                    ByteBuffer.wrap(buffer).putLong(0, sequence.toLong()).putLong(8, System.nanoTime())
                    // serverPort is read for every packet, so a change takes effect from the next
                    // one.
                    socket.send(DatagramPacket(buffer, buffer.size, address, serverPort))
                    // There is no sleep after the last packet, so 10 packets 100 ms apart spend
                    // about 900 ms sleeping.
                    if (sequence < packetCount) Thread.sleep(packetInterval.toLong())
                }
            } catch (e: IOException) {
                // The IOException leaves the loop, so the first failed send ends all sending.
                callback.onSendError()
            } catch (e: InterruptedException) {
                // stopped
            }
        }
    }

    companion object {
        /** Sequence number and send time. */
        const val HEADER_SIZE = 16

        /** receiveStatus[0] after a failed receive (read as ERROR) or send (SEND_PACKET_ERROR). */
        const val RECEIVE_ERROR = -1L
        /**
         * Both codes are negative, so neither can be mistaken for a reply count.
         */
        const val SEND_ERROR = -2L

        /**
         * The reflector's UDP port, a setting: 7 is the echo service's port; runs and tests point
         * it at their own reflector.
         */
        @Volatile
        var serverPort = 7

        /**
         * Works out from the replies the latency (ms from send to reply) and jitter (ms between
         * the latencies of consecutive replies): minimum, maximum and average, and the packets
         * sent, lost (never came back) and discarded (came back again or after a later one),
         * with their percentages of the packets sent. Discarded replies give no latency.
         */
        fun calculateStatistics(
            config: ServerResponseTestConfig,
            inSeqControl: LongArray,
            receiveStatus: LongArray,
            inTsControl: IntArray?,
            helper: ServerResponseHelper
        ) {
            // Without times nothing is set, and helper keeps its earlier values.
            if (inTsControl == null) return
            // The error codes -1 and -2 become 0 replies, so every packet counts as lost; a count
            // above the array size is cut down to it.
            val count = receiveStatus[0].coerceIn(0L, inSeqControl.size.toLong()).toInt()
            // The number of packets sent comes from the config, not from the replies.
            val sent = config.packetCount
            val latencies = ArrayList<Double>()
            val seen = HashSet<Long>()
            var highest = 0L
            var discarded = 0
            // Replies are taken in arrival order. With 5 sent and arrivals 1, 3, 2, 3, 5, the
            // replies 1, 3 and 5 give latencies and the late 2 and the repeated 3 are discarded.
            // seen then holds 1, 2, 3 and 5, so 1 packet is lost, giving 40.0 percent discarded
            // and 20.0 percent lost.
            for (i in 0 until count) {
                val sequence = inSeqControl[i]
                seen.add(sequence)
                // A number no higher than the highest accepted one is a repeat or came late, and a
                // number above sent lies outside 1..sent.
                if (sequence <= highest || sequence > sent) {
                    discarded++
                    continue
                }
                highest = sequence
                // Times are in µs, so dividing by 1000.0 gives ms: 27500 minus 2000 gives 25.5.
                latencies.add((inTsControl[i * 2 + 1] - inTsControl[i * 2]) / 1000.0)
            }
            // Differences of consecutive accepted latencies: 20, 25 and 22 ms give jitters 5 and
            // 3, so the minimum is 3, the maximum 5 and the average 4.
            val jitters = latencies.zipWithNext { a, b -> Math.abs(b - a) }
            // A number counts once however often it came back, and numbers outside 1..sent do not
            // count.
            val lost = sent - seen.count { it in 1..sent }
            helper.uplinkSpeed = sent
            helper.downlinkSpeed = discarded
            helper.receivedBytes = lost
            // With nothing sent, both percentages keep their earlier values instead of dividing by
            // zero.
            if (sent > 0) {
                helper.transferredBytes = discarded * 100.0 / sent
                helper.lostBytes = lost * 100.0 / sent
            }
            // With no accepted reply the latency fields keep their earlier values, and jitter
            // needs at least two accepted replies.
            if (latencies.isNotEmpty()) {
                helper.serverPath = latencies.min()
                helper.egressPath = latencies.max()
                helper.direction = latencies.average()
            }
            if (jitters.isNotEmpty()) {
                helper.host = jitters.min()
                helper.ip = jitters.max()
                helper.rcPort = jitters.average()
            }
            // isSuccessful reads this and needs it to be at least 1.
            helper.latencyCount = latencies.size
        }
    }
}
