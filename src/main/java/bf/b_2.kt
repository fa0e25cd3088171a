package bf

// Log levels of the dependency graph, least severe first.
enum class b_2 {
    DEBUG,
    WARNING
}
