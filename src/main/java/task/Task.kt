package task

/**
 * A task the SDK schedules.
 */
interface Task
