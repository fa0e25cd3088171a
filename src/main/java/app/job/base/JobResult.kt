/*
 * Defines the fields every job result exposes, plus a reflective helper that writes an object's
 * own fields to JSON under their field names.
 */
package app.job.base

import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * What every job result has: its id, the task that ran the job, the job type, where the data
 * goes and when the result was taken. Stored through JobResultEntityMapper.
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /**
     * Adds the result's own keys to its JSON. Results with nothing of their own add nothing.
     */
    open fun addToJson(jsonObject: JSONObject) {
    }

    companion object {
        private val COMMON_FIELDS = setOf("id", "taskId", "taskName", "jobType", "dataEndpoint", "timeOfResult")

        /**
         * Puts each field of the value under its own name, but a result's common fields, which the
         * mappers write under their keys. A null puts no key; a NaN or infinite number throws
         * JSONException.
         */
        fun putFields(jsonObject: JSONObject, value: Any) {
            // declaredFields lists only the value's own class, not fields inherited from
            // superclasses.
            for (field in value.javaClass.declaredFields) {
                // The common names are skipped only for JobResult values, so a plain object's
                // field named id is still written.
                if (Modifier.isStatic(field.modifiers) || value is JobResult && field.name in COMMON_FIELDS) continue
                // Needed to read private fields; without it, get throws IllegalAccessException.
                field.isAccessible = true
                jsonObject.put(field.name, field.get(value))
            }
        }
    }
}
