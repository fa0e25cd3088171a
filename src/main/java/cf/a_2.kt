package cf

// A module of a DependencyGraph: the modules it includes, its factories by key, the factories
// made eagerly, and its exports.
class a_2 {

    val f = ArrayList<a_2>()

    val d = HashMap<String, af.DefinitionFactory>()

    val c_4 = HashSet<af.DefinitionFactory>()

    val e = HashSet<Any?>()
}
