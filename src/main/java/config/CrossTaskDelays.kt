/*
 * A config's delay groups, each a group name with its wait.
 */
package config

data class CrossTaskDelays(val delays: List<CrossTaskDelay>)

/**
 * Tasks that name this group in their cross_task_delay_groups wait delayMs after one another.
 */
data class CrossTaskDelay(val group: String, val delayMs: Long)
