/*
 * A single generic setter, so each remote call can pass back its own result type.
 */
package task

/**
 * Receives the result of a remote call.
 */
interface ResultSink<T> {
    fun setResult(result: T)
}
