package app.task

/** Tells whether a task may run now. */
interface ExecutionChecker
