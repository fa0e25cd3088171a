/*
 * Resolves a host name to a Result that pairs an IP string with the host.
 */
package network

interface HostResolver {
  data class Result(val ip: String, val host: String)

  fun resolve(host: String): Result
}
