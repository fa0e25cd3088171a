// Stand-in for the server-response test's UDP server (outside code): a reflector that sends each
// probe packet back unchanged to where it came from, so the probe's receiver reads its own
// sequence number and send time. Tests and runs start it on 127.0.0.1.
package udpreflector

import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/** Listens on host:port (0: any free port) until closed. */
class UdpReflector(host: String = "127.0.0.1", port: Int = 0) : Closeable {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getByName(host), port))

    val port: Int
        get() = socket.localPort

    init {
        Thread {
            val packet = DatagramPacket(ByteArray(65_535), 65_535)
            try {
                while (true) {
                    packet.setLength(65_535)
                    socket.receive(packet)
                    socket.send(DatagramPacket(packet.data, packet.length, packet.socketAddress))
                }
            } catch (e: Exception) {
                // closed
            }
        }.apply { isDaemon = true }.start()
    }

    override fun close() = socket.close()
}

/** Runs a reflector on 127.0.0.1 at the port given (7 without one) until the process ends. */
fun main(args: Array<String>) {
    val reflector = UdpReflector(port = args.firstOrNull()?.toInt() ?: 7)
    println("UDP reflector on 127.0.0.1:${reflector.port}")
    Thread.currentThread().join()
}
