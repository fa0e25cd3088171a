/*
 * Pairs a DependencyGraph with two empty, mutable HashMaps of af.DefinitionFactory, without
 * locking.
 */
package ff

import app.di.DependencyGraph

// The definition index of a DependencyGraph: factories by key, and eager factories by hash.
class DefinitionIndex(val graph: DependencyGraph) {

    val factories = HashMap<String, af.DefinitionFactory>()

    val eagerFactories = HashMap<Int, af.DefinitionFactory>()
}
