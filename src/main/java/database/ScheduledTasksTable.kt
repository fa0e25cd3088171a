/*
 * Names the scheduled-tasks table; the class holds only that name.
 */
package database

/** The table of scheduled tasks, one row per task keyed by its "id". */
class ScheduledTasksTable {
    val name = "scheduled_tasks"
}
