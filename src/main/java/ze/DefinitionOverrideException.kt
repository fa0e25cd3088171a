package ze

// Thrown when a key is registered twice in a DependencyGraph without override.
class DefinitionOverrideException(message: String) : Exception(message)
