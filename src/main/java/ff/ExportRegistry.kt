/*
 * Starts empty; the set takes any value, including null, and drops duplicates.
 */
package ff

import app.di.DependencyGraph

// The exports of the modules registered in a DependencyGraph.
class ExportRegistry(val graph: DependencyGraph) {

    val exports = HashSet<Any?>()
}
