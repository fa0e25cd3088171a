package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement

/**
 * Base of the error handlers, placed in a context under the error handler key.
 */
abstract class AbstractCoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineErrorHandler.CoroutineErrorKey)
