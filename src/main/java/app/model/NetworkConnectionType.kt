package app.model

/**
 * The kind of connection the UI shows; NONE before any network is read.
 */
enum class NetworkConnectionType { NONE }
