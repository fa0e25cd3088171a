/*
 * Gives every screen view model the same coroutine context, which resumes its jobs on the main
 * looper and sends their failures to one exception handler.
 */
package lifecycle

import android.os.Handler
import android.os.Looper

import handlers.AndroidExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

import state.ScreenViewModel

// The coroutine context of view model jobs.
object ViewModelScopes {

    // Every view model's jobs run on the main thread, so they may touch its state and views; a
    // job's failure goes to the Android exception handler.
    private val scope: CoroutineContext = MainThread + AndroidExceptionHandler()

    fun scopeOf(viewModel: ScreenViewModel): CoroutineContext = scope

    private object MainThread : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

        /**
         * One Handler on the main looper is made when this object is first used and serves every
         * posted resume.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Wraps each continuation, so every resume, not only the first, goes through the
         * main-thread check below.
         */
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            object : Continuation<T> {
                override val context = continuation.context

                override fun resumeWith(result: Result<T>) {
                    // On the main thread the job goes on at once; from another thread it is posted.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        continuation.resumeWith(result)
                    } else {
                        // Posting queues the resume behind whatever the main looper already has,
                        // so it runs later, not at once.
                        handler.post { continuation.resumeWith(result) }
                    }
                }
            }
    }
}
