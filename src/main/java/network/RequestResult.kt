/*
 * Models the outcome of a network request as a closed set of cases: a success with a byte body,
 * unavailable, no network, an endpoint error with its response code, or an unknown error with an
 * optional throwable and a message.
 */
package network

sealed class RequestResult {
  class Success(val data: ByteArray = ByteArray(0)) : RequestResult() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as Success

      // Compares the array contents, because ByteArray equality by default is by reference. Two
      // Success values holding the same bytes are equal, and hashCode uses contentHashCode to
      // match.
      if (!data.contentEquals(other.data)) return false

      return true
    }

    override fun hashCode(): Int {
      return data.contentHashCode()
    }

    override fun toString(): String {
      return "Success(data=${data.contentToString()})"
    }
  }

  object Unavailable : RequestResult()

  object NoNetwork : RequestResult()

  class EndpointError(val responseCode: Int) : RequestResult() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is EndpointError) return false

      if (responseCode != other.responseCode) return false

      return true
    }

    override fun hashCode(): Int {
      return responseCode
    }

    override fun toString(): String {
      return "EndpointError(responseCode=$responseCode)"
    }
  }

  /**
   * Takes an Exception but stores it as a Throwable. It defaults to null, and the message defaults
   * to empty.
   */
  class UnknownError(throwable: Exception? = null, val message: String = "") : RequestResult() {
    val throwable: Throwable? = throwable

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is UnknownError) return false

      // Exceptions compare by identity, so two UnknownErrors are equal only when they share the
      // same throwable instance, or both hold null, and have equal messages.
      if (throwable != other.throwable) return false
      if (message != other.message) return false

      return true
    }

    override fun hashCode(): Int {
      var result = throwable?.hashCode() ?: 0
      result = 31 * result + message.hashCode()
      return result
    }

    override fun toString(): String {
      return "UnknownError(throwable=$throwable, message=$message)"
    }
  }
}
