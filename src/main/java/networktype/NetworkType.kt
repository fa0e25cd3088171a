/*
 * Constants are stored by name, so renaming one makes its stored values read back as UNKNOWN.
 */
package networktype

/**
 * The generation of the network a measurement ran on, stored by its name.
 */
enum class NetworkType {
    UNKNOWN,
    TWO_G,
    THREE_G,
    FOUR_G,
    FIVE_G;

    companion object {
        // A stored name this version doesn't know reads as UNKNOWN.
        fun fromName(name: String): NetworkType = values().firstOrNull { it.name == name } ?: UNKNOWN
    }
}
