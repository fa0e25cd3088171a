/*
 * Small text helpers and a quiet close, kept in the companion so they can be called without a
 * subclass of this abstract serializer.
 */
package app.util

import entity.JobResultEntity
import app.jobresult.mapper.JsonSerializer
import config.TaskRunConfig
import java.io.Closeable
import java.io.IOException

abstract class StringUtils : JsonSerializer<JobResultEntity, TaskRunConfig> {
    companion object {
        /** Joins the values with ", ", leaving out the null ones. */
        fun join(values: Array<String?>): String = values.filterNotNull().joinToString(", ")

        /** The list as "[a,b,c]". */
        fun formatList(values: List<*>): String = values.joinToString(",", "[", "]")

        /**
         * A null closeable is skipped. Only IOException is swallowed; any other exception still
         * propagates.
         */
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
