/*
 * Both store calls accept null values with the run's id and return without effect.
 */
package repository

/**
 * Data one job of a task run leaves for the others, keyed by the run's start time. No job reads
 * another's data yet, so nothing is kept.
 */
open class SharedJobDataRepository {
    fun storeHost(host: String?, id: Long) {}

    fun storeIp(ip: String?, id: Long) {}
}
