package repository

import java.util.concurrent.ConcurrentHashMap

/**
 * Data one job of a task run leaves for the others, keyed by the run's start time.
 */
open class SharedJobDataRepository {

    private val hosts = ConcurrentHashMap<Long, String>()
    private val ips = ConcurrentHashMap<Long, String>()

    // A null value drops what an earlier job stored for the run.
    fun storeHost(host: String?, id: Long) {
        if (host == null) hosts.remove(id) else hosts[id] = host
    }

    fun storeIp(ip: String?, id: Long) {
        if (ip == null) ips.remove(id) else ips[id] = ip
    }
}
