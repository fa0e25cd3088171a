package app.mapping

/**
 * Returns the given string unchanged.
 */
object StringIdentity : (String) -> String {
    /**
     * Returns the same string instance it was given.
     */
    override fun invoke(string: String): String = string
}
