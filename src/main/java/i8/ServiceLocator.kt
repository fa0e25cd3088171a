package i8

import android.app.Application
import app.versioncheck.jobs.ScheduleJsonMapper
import config.ConfigOverridesJsonMapper
import config.ConfigResponseParser
import config.ConfigUpdater
import config.CrossTaskDelaysJson
import crash.CrashReporter
import datausage.DataUsageLimitsMapper
import preferences.Preferences
import repository.ConfigRepository
import schedule.ScheduleConfigJsonMapper

/**
 * The SDK's service locator: where its parts find one another.
 */
interface ServiceLocator {
    val configResponseParser: ConfigResponseParser
    val crashReporter: CrashReporter
    val crossTaskDelaysJson: CrossTaskDelaysJson
    val scheduleJsonMapper: ScheduleJsonMapper

    // Made on first use by ScheduleJsonMapper and kept here.
    var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper?
    var _dataUsageLimitsMapper: DataUsageLimitsMapper?

    fun getApplication(): Application

    fun getPreferences(): Preferences

    fun getConfigRepository(): ConfigRepository

    fun getConfigUpdater(): ConfigUpdater

    fun configOverridesJson(): ConfigOverridesJsonMapper
}
