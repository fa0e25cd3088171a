/*
 * Empty abstract base that joins the coroutine error-handler base class with the handler-element
 * interface.
 */
package handlers;

import coroutines.AbstractCoroutineErrorHandler;
import coroutines.ExceptionHandlerElement;

public abstract class AbstractExceptionHandler extends AbstractCoroutineErrorHandler implements ExceptionHandlerElement {
}
