package app.di

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.util.Pools

class DependencyGraph {

    val exports: Any

    val mappings: Any

    val properties: Any

    var logger: Any

    constructor(
        card: CardView,
        imageView: AppCompatImageView,
        imageButton: AppCompatImageButton,
        autoCompleteTextView: AppCompatAutoCompleteTextView,
    ) {
        exports = card
        mappings = imageView
        properties = imageButton
        logger = autoCompleteTextView
    }

    // Any kind other than 2 sets up the node pool and edge map used by [visit];
    // kind 2 sets up the registries used by [registerModules].
    constructor(kind: Int) {
        if (kind != 2) {
            exports = Pools.SimplePool<ArrayList<Any?>>(10)
            mappings = p.ArrayMapWithDefault<Any?, Any?>()
            properties = ArrayList<Any?>()
            logger = HashSet<Any?>()
        } else {
            exports = ff.ExportRegistry(this)
            mappings = ff.DefinitionIndex(this)
            properties = z4.PropertyRegistry(this)
            logger = bf.AndroidLogger()
        }
    }

    /**
     * Depth-first helper that places [root] after every node it links to in [mappings].
     * @param root Node to place
     * @param visited Already placed nodes, in order
     * @param visiting Nodes on the current path, used to detect cycles
     */
    fun visit(root: Any?, visited: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // Already placed nodes are skipped, so a shared dependency appears in visited only once.
        if (visited.contains(root)) {
            return
        }

        // Meeting a node that is still on the current path closes a cycle, and no valid order
        // exists.
        if (visiting.contains(root)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }

        visiting.add(root)

        @Suppress("UNCHECKED_CAST")
        val edges = (mappings as p.ArrayMapWithDefault<Any?, Any?>).getOrDefault(root, null) as ArrayList<Any?>?
        if (edges != null) {
            val size = edges.size
            for (i in 0 until size) {
                visit(edges[i], visited, visiting)
            }
        }

        // Leaving the path before appending puts a node after all of its edges. For example, with
        // A linking to B, visit(A) yields [B, A].
        visiting.remove(root)
        visited.add(root)
    }

    /**
     * Helper function for resolving dependencies.
     * @param modules All modules for dependency injection
     */
    fun registerModules(modules: List<cf.Module>, override: Boolean) {
        // Flatten module dependencies
        var list = modules
        var flattenModules = setOf<cf.Module>()

        // A module's included modules go to the front of the work list, so they are handled before
        // later siblings. Set insertion order keeps a module reached twice at its first position.
        while (list.isNotEmpty()) {
            val head = list.first() ?: error("Flatten - No head element in list")
            list = list.subList(1, list.size)

            when (head.includedModules.isEmpty()) {
                true -> {
                    flattenModules = flattenModules.plus(head)
                }
                false -> {
                    list = head.includedModules.plus(list)
                    flattenModules = flattenModules.plus(head)
                }
            }
        }

        // Index available definitions.
        val index = mappings as ff.DefinitionIndex
        for (module in flattenModules) {
            for (entry in module.mappings.entries) {
                val key = entry.key
                val value = entry.value
                // Without override, a key already indexed by this call or an earlier one throws.
                // With override, the later module in flattened order replaces it after a warning.
                val log = index.graph.logger as bf.Logger
                if (index.factories.containsKey(key)) {
                    if (!override) {
                        throw ze.DefinitionOverrideException("Already existing definition for ${value.definition} at $key")
                    }
                    // The message is passed on only if the logger accepts this level.
                    if (log.isLoggable(bf.LogLevel.WARNING)) {
                        log.log(bf.LogLevel.WARNING, "(+) override index '$key' -> '${value.definition}'")
                    }
                }
                if (log.isLoggable(bf.LogLevel.DEBUG)) {
                    log.log(bf.LogLevel.DEBUG, "(+) index '$key' -> '${value.definition}'")
                }
                index.factories.put(key, value)
            }
            for (factory in module.eagerFactories) {
                index.eagerFactories.put(factory.hashCode(), factory)
            }
        }

        // Add each flattened module's entries to [exports].
        val export = exports as ff.ExportRegistry
        for (module in flattenModules) {
            export.exports.addAll(module.exports)
        }
    }
}
