package app.throughput

enum class TestType {
    THROUGHPUT_UPLOAD
}
