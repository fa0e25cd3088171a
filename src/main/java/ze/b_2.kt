package ze

// Thrown when a key is registered twice in a DependencyGraph without override.
class b_2(message: String) : Exception(message)
