package app.job

import org.json.JSONObject
import util.getOptionalString
import util.putOptional

open class JobIdFactory {

    companion object {
        /**
         * An absent key and a JSON null both give null.
         */
        @JvmStatic
        fun getStringOrNull(key: String, json: JSONObject): String? = getOptionalString(key, json)

        /**
         * A null value writes no key, which getStringOrNull reads back as null.
         */
        @JvmStatic
        fun putStringOrNull(json: JSONObject, key: String, value: String?) {
            json.putOptional(key, value)
        }
    }
}
