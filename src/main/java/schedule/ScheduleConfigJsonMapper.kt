/*
 * Converts a task's schedule between its JSON form, with snake_case keys, and ScheduleConfig.
 * isLongRunning is neither read nor written, so it always comes back false.
 */
package schedule

import crash.CrashReporter
import jsonutils.getIntOrNull
import jsonutils.getLongOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds only the crash reporter used when a schedule can't be read.
 */
class ScheduleConfigJsonMapper(private val crashReporter: CrashReporter) {
    /**
     * An absent key reads as 0. A value of another type is reported and gives the all-zero
     * schedule.
     */
    fun mapToScheduleConfig(json: JSONObject): ScheduleConfig {
        return try {
            ScheduleConfig(
                getLongOrNull("initial_delay_ms", json) ?: 0,
                getLongOrNull("repeat_period_ms", json) ?: 0,
                getIntOrNull("repeat_count", json) ?: 0,
            )
        } catch (e: JSONException) {
            crashReporter.reportExceptionWithMessage(e, "Can't map schedule: $json")
            // So one bad key zeroes all three fields, not just its own.
            ScheduleConfig(0, 0, 0)
        }
    }

    /**
     * Always writes all three keys, zeros included.
     */
    fun mapToJson(scheduleConfig: ScheduleConfig): JSONObject {
        return JSONObject()
            .put("initial_delay_ms", scheduleConfig.initialDelayMs)
            .put("repeat_period_ms", scheduleConfig.repeatPeriodMs)
            .put("repeat_count", scheduleConfig.repeatCount)
    }
}
