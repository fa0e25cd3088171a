/*
 * Persists the consent flag as one preference, so it survives restarts and the last write wins.
 */
package app.data.store

import preferences.Preferences
import repository.ConsentRepository

/** Keeps the user's collection consent in the preferences; none given until it is set. */
class ConsentRepositoryImpl(private val preferences: Preferences) : ConsentRepository {
    override fun setConsentGiven(consentGiven: Boolean) {
        preferences.putBoolean(CONSENT_GIVEN, consentGiven)
    }

    fun isConsentGiven(): Boolean = preferences.getBoolean(CONSENT_GIVEN)

    private companion object {
        // Changing this key would leave consent saved under the old key unread.
        const val CONSENT_GIVEN = "collection_consent_given"
    }
}
