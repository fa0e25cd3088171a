/*
 * Reads a text file into its lines. A caller chooses whether a failure throws or gives an empty
 * list, and whether it is logged.
 */
package y2

import android.util.Log
import java.io.File
import java.io.IOException

object ListReader {

    class ListReadException(message: String, cause: Throwable) : Exception(message, cause)

    /**
     * The file's lines, in order. A file that can't be read throws ListReadException, or gives an
     * empty list when safe; verbose also prints the failure.
     */
    @JvmStatic
    @Throws(ListReadException::class)
    fun readList(path: String, safe: Boolean, verbose: Boolean): List<String> {
        return try {
            // Line terminators are dropped, and a trailing newline adds no empty last line.
            File(path).readLines()
        } catch (e: IOException) {
            if (verbose) Log.w("ListReader", "Can't read list $path", e)
            // Only IOException is handled; a missing file is one of these.
            if (safe) emptyList() else throw ListReadException("Can't read list $path", e)
        }
    }
}
