/*
 * Adds an index-based getOrDefault to SimpleArrayMap.
 */
package p

import androidx.collection.SimpleArrayMap

// An array map with a getOrDefault: the edge map of a DependencyGraph.
class ArrayMapWithDefault<K, V> : SimpleArrayMap<K, V>() {

    // The value under [key], or [defaultValue] when the key is absent.
    fun getOrDefault(key: Any?, defaultValue: V?): V? {
        // A present key holding null returns null, not defaultValue.
        val index = indexOfKey(key)
        return if (index >= 0) valueAt(index) else defaultValue
    }
}
