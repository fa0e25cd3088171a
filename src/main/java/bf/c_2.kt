package bf

// A dependency graph logger that takes messages at [level] and above.
abstract class c_2(val level: b_2) {

    // Whether a message at [messageLevel] is taken.
    fun b(messageLevel: b_2): Boolean = messageLevel >= level

    // Writes [message] at [messageLevel].
    abstract fun a(messageLevel: b_2, message: String)
}
