package app.task

/**
 * A task the SDK runs, known by its name.
 */
open class Task(val taskName: String)
