/*
 * Coroutine error handler that acts only on API levels from O up to, but not including, P. There
 * it finds Thread's getUncaughtExceptionPreHandler by reflection, caches the lookup in a volatile
 * field and passes the throwable to the handler returned for the current thread. On every other
 * version it does nothing.
 */
package handlers;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import coroutines.CoroutineErrorHandler;

public final class AndroidExceptionHandler extends AbstractCoroutineContextElement implements CoroutineErrorHandler {

	// Holds the looked-up method; "this" means the lookup has not run yet
	private volatile Object _preHandler = this;

	public AndroidExceptionHandler() {
		super(CoroutineErrorHandler.CoroutineErrorKey.INSTANCE);
	}

	@Override
	public void handleException(CoroutineContext coroutineContext, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
		final int internal = Build.VERSION.SDK_INT;
		if (internal >= Build.VERSION_CODES.O && internal < Build.VERSION_CODES.P) {
			Method method = null;
			// A value still equal to this means no lookup has run yet; any other value, including
			// a cached null, is reused without reflection.
			if (_preHandler != this) {
				method = (Method) _preHandler;
			} else {
				try {
					method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
					// Only a public static method is kept, because it is invoked below with a null
					// receiver.
					boolean check = Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers());
					if (!check) {
						method = null;
					}
				} catch (Throwable ignored) {
					method = null;
				}
				// Null is cached too, so a failed lookup is not retried on later exceptions.
				_preHandler = method;
			}

			Object instance = null;
			if (method != null) {
				// Exceptions from the reflective call reach the caller as the declared
				// IllegalAccessException or InvocationTargetException.
				instance = method.invoke(null);
			}

			Thread.UncaughtExceptionHandler handler = null;
			// A null or non-handler return leaves handler null, and the throwable is then dropped.
			if (instance instanceof Thread.UncaughtExceptionHandler) {
				handler = (Thread.UncaughtExceptionHandler) instance;
			}
			if (handler != null) {
				handler.uncaughtException(Thread.currentThread(), throwable);
			}
		}
	}

}
