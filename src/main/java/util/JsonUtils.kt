/*
 * Top-level helpers for org.json and maps: the getters turn absent or null keys into Kotlin null,
 * and the put helpers skip null values.
 */
package util

import org.json.JSONObject

// The optional getters give null when the key is absent or holds a JSON null.

fun getOptionalInt(key: String, json: JSONObject): Int? =
    if (json.isNull(key)) null else json.getInt(key)

/**
 * A present value that is not a number, such as "abc", makes getLong throw JSONException.
 */
fun getOptionalLong(key: String, json: JSONObject): Long? =
    if (json.isNull(key)) null else json.getLong(key)

fun getOptionalString(key: String, json: JSONObject): String? =
    if (json.isNull(key)) null else json.getString(key)

/**
 * Puts the value only when it is not null, so a null leaves the key out.
 */
fun JSONObject.putOptional(key: String, value: Any?) {
    // A null leaves any value already under the key in place rather than removing it, and the same
    // holds for putValue.
    if (value != null) put(key, value)
}

/**
 * Puts the value only when it is not null, so a null leaves the key out.
 */
fun MutableMap<String, Any?>.putValue(key: String, value: Any?) {
    if (value != null) put(key, value)
}
