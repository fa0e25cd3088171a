package bf

// A dependency graph logger that takes messages at [level] and above.
abstract class Logger(val level: LogLevel) {

    // Whether a message at [messageLevel] is taken.
    fun isLoggable(messageLevel: LogLevel): Boolean = messageLevel >= level

    // Writes [message] at [messageLevel].
    abstract fun log(messageLevel: LogLevel, message: String)
}
