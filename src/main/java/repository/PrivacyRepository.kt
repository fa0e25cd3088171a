package repository

/** The user's privacy choices. */
interface PrivacyRepository
