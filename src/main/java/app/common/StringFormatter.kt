package app.common

object StringFormatter {
    /** prefix followed by the decimal value, e.g. "at index 2". */
    @JvmStatic
    fun concat(prefix: String, value: Int): String = prefix + value
}
