/*
 * One stored pair: a string key as its id, and its string value.
 */
package entity

data class KeyValueEntity(val id: String, val value: String)
