/*
 * Copies the long-running flag, initial delay, repeat period and repeat count one to one, with no
 * checks or defaults.
 */
package app.jobresult.common

import nb.Schedule
import schedule.ScheduleConfig

/** Turns a task definition's schedule into the schedule the task runs on. */
class ScheduleConfigMapper {
    fun map(scheduleConfig: ScheduleConfig): Schedule = Schedule(
        scheduleConfig.isLongRunning, scheduleConfig.initialDelayMs, scheduleConfig.repeatPeriodMs, scheduleConfig.repeatCount,
    )
}
