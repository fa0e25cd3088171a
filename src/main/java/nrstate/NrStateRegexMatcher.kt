/*
 * Returns the first capture group, so the regex needs at least one group; it is compiled anew on
 * each call.
 */
package nrstate

import java.util.regex.Pattern

open class NrStateRegexMatcher {

    /**
     * The first group of the regex's first match in the text, or null when it doesn't match.
     */
    fun find(text: String, regex: String): String? {
        val matcher = Pattern.compile(regex).matcher(text)
        return if (matcher.find()) matcher.group(1) else null
    }
}
