/*
 * Implements ListSource by passing the path and both flags unchanged to ListReader.readList, so
 * any ListReadException reaches the caller. The companion holds two static helpers: one appends an
 * exception's message to a builder, and one null-checks an iterable and a function by name before
 * returning the iterable's iterator.
 */
package app.loader

import kotlin.jvm.internal.Intrinsics
import y2.ListReader
import y2.ListReader.ListReadException
import y2.ListSource

class ListLoader : ListSource {
    @Throws(ListReadException::class)
    override fun loadList(path: String, safe: Boolean, verbose: Boolean): List<String> =
        ListReader.readList(path, safe, verbose)

    companion object {
        @JvmStatic
        fun appendMessage(e: Exception, builder: StringBuilder): String {
            // A null message is appended as the text "null". The result is the builder's whole
            // contents, including any earlier text.
            builder.append(e.message)
            return builder.toString()
        }

        // Null-checks both arguments under the given parameter names, then iterates the iterable.
        @JvmStatic
        fun checkedIterator(
            iterable: Iterable<*>?,
            iterableName: String,
            function: Function1<*, *>?,
            functionName: String
        ): Iterator<*> {
            Intrinsics.checkNotNullParameter(iterable, iterableName)
            Intrinsics.checkNotNullParameter(function, functionName)
            return iterable!!.iterator()
        }
    }
}
