/*
 * Persists the collection switch as one preference that each read fetches again.
 */
package app.data.store

import preferences.Preferences

/** Whether the SDK collects and stores data, kept across starts. */
class StorageRepositoryImpl(private val preferences: Preferences) {
    /**
     * Not cached, so a write through onCollectionEnabled or onCollectionDisabled shows on the next
     * read.
     */
    val isCollectionEnabled: Boolean
        get() = preferences.getBoolean(COLLECTION_ENABLED)

    fun onCollectionEnabled() {
        preferences.putBoolean(COLLECTION_ENABLED, true)
    }

    fun onCollectionDisabled() {
        preferences.putBoolean(COLLECTION_ENABLED, false)
    }

    private companion object {
        const val COLLECTION_ENABLED = "collection_enabled"
    }
}
