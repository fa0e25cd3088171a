/*
 * Keeps the API key in the preferences under one fixed key.
 */
package repository

import preferences.Preferences

/**
 * The SDK's own secure values: the API key the app started it with.
 */
open class TaskState(private val preferences: Preferences) {
    // Null until the SDK has been initialised once.
    open fun getApiKey(): String? = preferences.getString(API_KEY, null)

    /**
     * Overwrites any earlier key.
     */
    open fun setApiKey(apiKey: String) {
        preferences.putString(API_KEY, apiKey)
    }

    private companion object {
        /**
         * Changing this makes a stored key unreadable.
         */
        const val API_KEY = "api_key"
    }
}
