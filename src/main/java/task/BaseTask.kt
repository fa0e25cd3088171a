package task

/** A job that a task runs. */
abstract class BaseTask {
    // The record of the job's result; a job that keeps none gives null.
    open fun jobRecord(): Any? = null
}
