package binding

/**
 * The registry of binders a remote call can be built with.
 */
open class BinderRegistry
