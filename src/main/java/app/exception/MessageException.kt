/*
 * Extends Throwable directly, so catch blocks for Exception will not catch it.
 */
package app.exception

class MessageException(message: String): Throwable(message)
