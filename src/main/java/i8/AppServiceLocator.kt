package i8

import android.app.Application
import app.data.store.ConfigRepositoryImpl
import app.data.store.KeyValueStore
import app.storage.DatabaseHelper
import app.versioncheck.jobs.ScheduleJsonMapper
import config.ConfigOverridesJsonMapper
import config.ConfigResponseParser
import config.ConfigUpdater
import config.CrossTaskDelaysJson
import crash.CrashReporter
import database.DataSource
import datausage.DataUsageLimitsMapper
import gb.DelayConfigMapper
import preferences.Preferences
import repository.ConfigRepository
import schedule.ScheduleConfigJsonMapper
import table.KeyValueTable

/**
 * The app's service locator. Each part is made on first use and kept.
 */
class AppServiceLocator(private val application: Application) : ServiceLocator {
    private val dataSource by lazy { DataSource(DatabaseHelper(application, DATABASE_VERSION), listOf(KeyValueTable)) }
    private val keyValueStore by lazy { KeyValueStore(dataSource, KeyValueTable) }
    private val configRepositoryImpl by lazy { ConfigRepositoryImpl(this) }
    private val updater by lazy { ConfigUpdater(this) }
    private val overridesJsonMapper by lazy { ConfigOverridesJsonMapper() }

    override val configResponseParser by lazy { ConfigResponseParser(this) }
    override val crashReporter by lazy { CrashReporter() }
    override val crossTaskDelaysJson by lazy { CrossTaskDelaysJson(DelayConfigMapper(), crashReporter) }
    override val scheduleJsonMapper by lazy { ScheduleJsonMapper(this) }
    override var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper? = null
    override var _dataUsageLimitsMapper: DataUsageLimitsMapper? = null

    override fun getApplication(): Application = application

    override fun getPreferences(): Preferences = keyValueStore

    override fun getConfigRepository(): ConfigRepository = configRepositoryImpl

    override fun getConfigUpdater(): ConfigUpdater = updater

    override fun configOverridesJson(): ConfigOverridesJsonMapper = overridesJsonMapper

    companion object {
        private const val DATABASE_VERSION = 1

        // The locator the app made on its start.
        lateinit var instance: AppServiceLocator
    }
}
