/*
 * Records the user's data-collection answer as a single boolean.
 */
package repository

/** Whether the user agreed to data collection. */
interface ConsentRepository {
    fun setConsentGiven(consentGiven: Boolean)
}
