/*
 * The task part of a config: delays between task groups, the tasks themselves, and whether
 * telephony call state is used.
 */
package config

data class TaskConfig(
    val crossTaskDelays: CrossTaskDelays,
    val tasks: List<JobInfo>,
    val useTelephonyCallState: Boolean,
)
