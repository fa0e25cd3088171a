package device

/**
 * The application the SDK runs inside, as the SDK's dependencies hand it on.
 */
open class ParentApplication
