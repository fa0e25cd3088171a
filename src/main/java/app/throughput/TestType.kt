package app.throughput

/**
 * The kinds of test a job runs.
 */
enum class TestType {
    VIDEO
}
