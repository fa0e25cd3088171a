/*
 * Plain mutable collections with no checks: a repeated key replaces its mapping, and the sets drop
 * duplicates.
 */
package cf

// A module of a DependencyGraph: the modules it includes, its factories by key, the factories
// made eagerly, and its exports.
class Module {

    val includedModules = ArrayList<Module>()

    val mappings = HashMap<String, af.DefinitionFactory>()

    val eagerFactories = HashSet<af.DefinitionFactory>()

    val exports = HashSet<Any?>()
}
