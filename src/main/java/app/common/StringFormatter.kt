/*
 * Formats with Locale.ROOT, so digits and decimal separators come out the same whatever the device
 * locale.
 */
package app.common

import java.util.Locale

object StringFormatter {
    /** Fills the template's format specifiers, such as a server index in a URL ("%d"). */
    fun format(template: String, vararg args: Any?): String = String.format(Locale.ROOT, template, *args)
}
