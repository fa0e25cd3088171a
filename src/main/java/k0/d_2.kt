package k0

import androidx.core.util.Pools

// A pool of up to [maxPoolSize] reusable edge lists: the node pool of a DependencyGraph.
class d_2(maxPoolSize: Int) : Pools.SimplePool<ArrayList<Any?>>(maxPoolSize)
