/*
 * Carries an optional response code and response headers, both null by default.
 */
package network

data class ConnectionDetail(val responseCode: Int? = null, val headers: Map<String, List<String>>? = null)
