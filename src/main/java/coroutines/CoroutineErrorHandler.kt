/*
 * Defines the context element that coroutine starters look up by CoroutineErrorKey to hand an
 * escaped exception on. JobLauncher does this and throws the exception itself when no handler is
 * found.
 */
package coroutines

import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element told of exceptions that escape a coroutine, found under its key.
 */
interface CoroutineErrorHandler : CoroutineContext.Element {

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun handleException(coroutineContext: CoroutineContext, throwable: Throwable)

    object CoroutineErrorKey : CoroutineContext.Key<CoroutineErrorHandler>
}
