package encoding

/**
 * The Base64 codec a remote call can be built with.
 */
open class Base64Codec
