/*
 * A shared empty task list, for a config with no tasks.
 */
package config

object ConfigDefaults {
    // The tasks of the default config: none.
    val emptyJobs: List<JobInfo> = emptyList()
}
