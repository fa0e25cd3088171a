package coroutines

/**
 * The error handler seen as a context element.
 */
interface ExceptionHandlerElement : CoroutineErrorHandler
