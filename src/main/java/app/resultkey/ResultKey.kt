/*
 * Lists the two keys results are stored under: video and job results.
 */
package app.resultkey

/**
 * The keys ResultStore keeps its results under.
 */
enum class ResultKey {
    VIDEO,
    JOB_RESULT,
}
