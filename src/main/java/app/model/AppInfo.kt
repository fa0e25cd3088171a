/*
 * Immutable value grouping a name, an icon string and an AppPerformance.
 */
package app.model

import performance.AppPerformance

data class AppInfo(
    val name: String,
    val icon: String,
    val performance: AppPerformance,
)
