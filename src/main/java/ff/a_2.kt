package ff

import app.di.DependencyGraph

// The definition index of a DependencyGraph: factories by key, and eager factories by hash.
class a_2(val a: DependencyGraph) {

    val b = HashMap<String, af.DefinitionFactory>()

    val c = HashMap<Int, af.DefinitionFactory>()
}
