/*
 * Checks that AndroidExceptionHandler is its own coroutine context element and looks up a
 * pre-handler only on API 26. Before any lookup, the private _preHandler field holds the handler
 * itself. Handling an exception at the default SDK level leaves it that way, and only at API 26 is
 * it replaced by the looked-up value.
 */
package handlers

import android.os.Build
import coroutines.CoroutineErrorHandler
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class AndroidExceptionHandlerTest {

    @Test
    fun looksForThePreHandlerOnlyOnOreo() {
        val handler = AndroidExceptionHandler()
        assertSame(handler, handler[CoroutineErrorHandler.CoroutineErrorKey])
        val preHandler = AndroidExceptionHandler::class.java.getDeclaredField("_preHandler").apply { isAccessible = true }
        handler.handleException(EmptyCoroutineContext, RuntimeException())
        assertSame(handler, preHandler.get(handler))
        // On API 26 the lookup runs; the JVM's Thread has no pre-handler, so null is cached.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O)
        try {
            handler.handleException(EmptyCoroutineContext, RuntimeException())
        } finally {
            // SDK_INT is put back even if handling throws, so later tests run at level 35.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertNull(preHandler.get(handler))
    }
}
