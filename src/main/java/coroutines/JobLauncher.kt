/*
 * Starts suspend jobs as bare coroutines whose completion callback sends any failure to the
 * context's error handler, returning to the caller at the first suspension.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine

// Starts jobs as coroutines and does not wait for them.
object JobLauncher {

    // Starts [job] in [scope]. A failure goes to the scope's error handler; without one it is
    // thrown on the thread that resumed the job, as an unhandled coroutine error is.
    fun launch(scope: CoroutineContext, job: suspend () -> Unit) {
        job.startCoroutine(Continuation(scope) { result ->
            val error = result.exceptionOrNull() ?: return@Continuation
            // The handler is looked up in the same context the job ran in.
            scope[CoroutineErrorHandler.CoroutineErrorKey]?.handleException(scope, error) ?: throw error
        })
    }
}
