package af

// A factory registered in a DependencyGraph, named by the [definition] it makes instances of.
class DefinitionFactory(val definition: Any?)
