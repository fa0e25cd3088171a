package af

// A factory registered in a DependencyGraph, named by the definition [a] it makes instances of.
class b_2(val a: Any?)
