package z4

import app.di.DependencyGraph

// The property registry of a DependencyGraph.
class e0_2(val graph: DependencyGraph)
