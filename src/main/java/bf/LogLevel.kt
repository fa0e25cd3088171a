/*
 * Declaration order is the severity order that isLoggable compares by.
 */
package bf

// Log levels of the dependency graph, least severe first.
enum class LogLevel {
    DEBUG,
    WARNING
}
