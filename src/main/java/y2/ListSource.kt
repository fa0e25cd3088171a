/*
 * Reads a list file by path, with the same safe and verbose switches as ListReader.
 */
package y2

/**
 * Gives the lines of a list file.
 */
interface ListSource {
    @Throws(ListReader.ListReadException::class)
    fun loadList(path: String, safe: Boolean, verbose: Boolean): List<String>
}
