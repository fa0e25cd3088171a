package z4

import app.di.DependencyGraph

// The property registry of a DependencyGraph.
class PropertyRegistry(val graph: DependencyGraph)
