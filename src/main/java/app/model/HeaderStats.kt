/*
 * Holds two Long counts and a Float percentage, defaulting to 0, 0 and 1f.
 */
package app.model

data class HeaderStats(
    val totalTestsCount: Long = 0,
    val totalDistinctLocationsCount: Long = 0,
    val testsOnCellPercentage: Float = 1f,
)
