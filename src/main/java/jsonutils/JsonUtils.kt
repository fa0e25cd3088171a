/*
 * Reads optional typed values from a JSONObject and converts between lists of strings and
 * JSONArray.
 */
package jsonutils

import org.json.JSONArray
import org.json.JSONObject

// Each getter gives null for an absent or null key and throws JSONException for a value of another
// type.

fun getIntOrNull(key: String, json: JSONObject): Int? = if (json.isNull(key)) null else json.getInt(key)

fun getLongOrNull(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)

/**
 * The value is read as a double and narrowed, so any precision beyond Float is lost.
 */
fun getFloatOrNull(key: String, json: JSONObject): Float? = if (json.isNull(key)) null else json.getDouble(key).toFloat()

fun getBooleanOrNull(key: String, json: JSONObject): Boolean? = if (json.isNull(key)) null else json.getBoolean(key)

// A null value leaves the key out.
fun JSONObject.putOptional(key: String, value: Any?): JSONObject = if (value == null) this else put(key, value)

/**
 * Each string becomes one array element, in list order; an empty list gives an empty array.
 */
fun List<String>.toJsonArray(): JSONArray = JSONArray(this)

fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }
