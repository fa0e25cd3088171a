/*
 * Checks the config repository through AppServiceLocator under Robolectric. A server response is
 * parsed into ConfigResult.Success, saved, and then read back by a second locator over the same
 * application, which shows the config is kept in storage and not only in the repository object.
 * The other tests cover a response with an empty task list, a stored config JSON that no longer
 * parses, and UpdateSdkConfigJsonCommand, which parses and stores a body in one step.
 */
package app.data.store

import commands.UpdateSdkConfigJsonCommand
import config.ConfigResult
import config.CrossTaskDelay
import i8.AppServiceLocator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import schedule.ScheduleConfig

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryImplTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a full response body around a config id and a raw task array. The global keys sit
     * next to task_config and tasks, and the assertions below show them becoming the overrides
     * that every task starts from.
     */
    private fun response(configId: Int, tasks: String) = """{"content":{"lastModifiedAt":"2024-05-01","metaId":3,
        "config_id":$configId,"config_hash":"abc","cohort_id":"c1","config":{"bitrate":5,
        "task_config":{"cross_task_delays":[{"group":"g","delay_ms":1000}]},"tasks":[$tasks],
        "use_telephony_call_state":false}}}"""

    /**
     * There are two tasks. daily has a full schedule and its own config_overrides, while manual
     * has an empty schedule and no overrides, so a task-level override can be told apart from the
     * global one.
     */
    private val tasks = """{"name":"daily","schedule":{"initial_delay_ms":10,"repeat_period_ms":60000,
        "repeat_count":3},"jobs":["download"],"execution_triggers":["screen_on"],"interruption_triggers":[],
        "config_overrides":{"timeout":9}},
        {"name":"manual","schedule":{},"jobs":["upload"],"execution_triggers":[],"interruption_triggers":[]}"""

    @Test
    fun savedConfigIsReadBackByANewRepository() {
        val locator = AppServiceLocator(app)
        val repository = locator.getConfigRepository()
        // A repository built before anything is saved reports the default config.
        assertFalse(repository.isConfigNonDefault)
        // The cast throws ClassCastException if parsing gives anything but Success, which fails
        // the test at this point.
        val result = locator.configResponseParser.parseConfigResponse(response(7, tasks)) as ConfigResult.Success
        val config = result.config
        assertEquals(listOf(CrossTaskDelay("g", 1000)), config.taskConfig.crossTaskDelays.delays)
        assertEquals(ScheduleConfig(10, 60000, 3), config.taskConfig.tasks[0].scheduleConfig)
        // use_telephony_call_state is written at the config level, yet it is read into taskConfig.
        assertFalse(config.taskConfig.useTelephonyCallState)

        repository.saveBackConfig(result)
        // Saving a config that has tasks makes it non-default; the next test shows that a config
        // without tasks does not.
        assertTrue(repository.isConfigNonDefault)
        // A new locator and repository must load what the first one stored, because they share no
        // objects with it.
        val reloaded = AppServiceLocator(app).getConfigRepository()
        assertEquals(config, reloaded.getCurrentConfig())
        // A task's own overrides add to the global ones; without them the global ones apply.
        assertEquals(JSONObject("""{"bitrate":5,"timeout":9}""").toString(), reloaded.getConfigForTask("daily").overrides.json)
        assertEquals(JSONObject("""{"bitrate":5}""").toString(), reloaded.getConfigForTask("manual").overrides.json)
        // A task name absent from the config falls back to the global overrides unchanged.
        assertEquals(config.overrides, reloaded.getConfigForTask("unknown").overrides)
        assertTrue(reloaded.hasTask("manual"))
    }

    @Test
    fun configWithoutTasksIsStillDefault() {
        val locator = AppServiceLocator(app)
        // With an empty task array the config id is still stored, so hasConfigId is true while
        // isConfigNonDefault stays false.
        locator.getConfigUpdater().setConfigJson(response(7, ""))
        assertTrue(locator.getConfigRepository().hasConfigId)
        assertFalse(locator.getConfigRepository().isConfigNonDefault)
    }

    @Test
    fun unreadableStoredConfigIsClearedAndBackReset() {
        val locator = AppServiceLocator(app)
        // The broken value and the long are stored before the repository is built, because the
        // repository checks them when it is created.
        locator.getPreferences().putString("sdk_config_json-back", "{not json")
        locator.getPreferences().putLong("back", 500)
        val repository = locator.getConfigRepository()
        assertFalse(repository.hasConfigId)
        assertNull(locator.getPreferences().getString("sdk_config_json-back", null))
        // Along with removing the unreadable JSON, the repository resets the stored long under
        // "back" to -1.
        assertEquals(-1L, repository.getStoredLong("back"))
    }

    @Test
    fun configJsonCommandMakesTheConfigCurrentAndStoresIt() {
        val locator = AppServiceLocator(app)
        // The command is run directly on this thread, so its effect can be checked on the next
        // line.
        UpdateSdkConfigJsonCommand(locator, response(7, tasks)).run()
        assertEquals(7, locator.getConfigRepository().getCurrentConfig().configId)
        // JSON that does not parse leaves the current config.
        UpdateSdkConfigJsonCommand(locator, """{"content":{}}""").run()
        assertEquals(7, locator.getConfigRepository().getCurrentConfig().configId)
        // The rejected body was not stored either: a fresh repository reads the same config with
        // id 7.
        assertEquals(locator.getConfigRepository().getCurrentConfig(), AppServiceLocator(app).getConfigRepository().getCurrentConfig())
    }
}
