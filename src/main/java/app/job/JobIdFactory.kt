/*
 * Hands out increasing result ids and exposes the optional-string JSON helpers used when mapping
 * results.
 */
package app.job

import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject
import util.getOptionalString
import util.putOptional

/**
 * Gives the ids of job results. Ids start at the time the factory is made and go up by one, so
 * they stay unique for the factory's life.
 */
open class JobIdFactory {
    /**
     * Seeded with the current time in milliseconds, so a factory made at 1000 returns 1001, then
     * 1002.
     */
    private val lastId = AtomicLong(System.currentTimeMillis())

    /**
     * incrementAndGet is atomic, so concurrent callers never get the same id.
     */
    open fun createId(): Long = lastId.incrementAndGet()

    companion object {
        /**
         * An absent key and a JSON null both give null.
         */
        fun getStringOrNull(key: String, json: JSONObject): String? = getOptionalString(key, json)

        /**
         * A null value writes no key, which getStringOrNull reads back as null.
         */
        fun putStringOrNull(json: JSONObject, key: String, value: String?) {
            json.putOptional(key, value)
        }
    }
}
