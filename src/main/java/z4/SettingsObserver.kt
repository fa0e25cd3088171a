/*
 * Built with a null handler, so onChange runs on the thread that delivers the change and only sets
 * the flag.
 */
package z4

import android.database.ContentObserver

/**
 * Watches the settings content URI: any change marks SettingsCache invalid, so the next lookup
 * clears the cached values.
 */
class SettingsObserver : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        SettingsCache.invalidated.set(true)
    }
}
