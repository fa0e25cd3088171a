package database

/**
 * The table of scheduled tasks, one row per task keyed by its "id" column.
 */
open class ScheduledTasksTable(val name: String = "scheduled_tasks")
