/*
 * Lets a task poll its condition with isMet or have a listener tell it when the condition is met.
 */
package job

/** A task's start or stop condition, answered from the state its data source holds. */
interface JobStatusSource {
    fun isMet(): Boolean

    /** Tells [listener] each time the data source reports a state that meets the condition; null stops it. */
    fun setListener(listener: (() -> Unit)?)
}
