package ff

import app.di.DependencyGraph

// The exports of the modules registered in a DependencyGraph.
class b_2(val graph: DependencyGraph) {

    val a = HashSet<Any?>()
}
