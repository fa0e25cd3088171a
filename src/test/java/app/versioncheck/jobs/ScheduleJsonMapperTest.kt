/*
 * Checks ScheduleJsonMapper's parsing and writing of job info and adaptive config, including round
 * trips and fallbacks for absent or badly typed keys. It also checks the static matchesCondition
 * and extractValue, which compare filter conditions against values taken from a JSON context.
 */
package app.versioncheck.jobs

import app.task.DataUsageLimits
import config.AdaptiveConfig
import config.ConfigOverrides
import crash.CrashReporter
import i8.AppServiceLocator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import trigger.FilterCondition

@RunWith(RobolectricTestRunner::class)
class ScheduleJsonMapperTest {
    private val mapper = AppServiceLocator(RuntimeEnvironment.getApplication()).scheduleJsonMapper
    private val limits = DataUsageLimits(0, 0, "")

    @Test
    fun absentOptionalKeysAndEmptyJobs() {
        // Holds only the required keys, with every optional key left out.
        val minimal = JSONObject("""{"name":"m","schedule":{},"jobs":["a"],"execution_triggers":[],"interruption_triggers":[]}""")
        // Although ConfigOverrides.empty() is passed, configOverrides comes back null, and the
        // given limits are kept unchanged.
        val info = mapper.parseJobInfo(minimal, ConfigOverrides.empty(), limits)!!
        assertNull(info.configOverrides)
        assertEquals(limits, info.dataUsageLimits)
        assertEquals(0, info.priority)
        assertNull(info.wifiSsidRegex)
        val written = mapper.jobInfoToJson(info)
        assertFalse(written.has("config_overrides") || written.has("wifi_ssid_regex"))
        // Re-parsing the written JSON with null overrides gives an equal object.
        assertEquals(info, mapper.parseJobInfo(written, null, limits))
        // Empty jobs drop the task before the required keys are read; otherwise a missing one throws.
        assertNull(mapper.parseJobInfo(JSONObject("""{"jobs":[]}"""), null, limits))
        // The jobs list is not empty here, so the missing name is read and throws.
        assertThrows(JSONException::class.java) { mapper.parseJobInfo(JSONObject("""{"jobs":["a"],"schedule":{}}"""), null, limits) }
    }

    @Test
    fun adaptiveConfigKeepsFallbackForAbsentKeys() {
        val reporting = ScheduleJsonMapper(CrashReporter())
        // Every field is distinct, so each parsed field shows whether it came from the JSON or the
        // fallback.
        val fallback = AdaptiveConfig(1, 2, 3, 0.7f, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, false, 0.9f, 1.1f)
        val partial = JSONObject("""{"bandwidth_fraction":0.5,"live_max_offset_ms":99,"ignore_device_screen_resolution":true}""")
        val expected = fallback.copy(bandwidthFraction = 0.5f, liveMaxOffsetMs = 99, ignoreDeviceScreenResolution = true)
        assertEquals(expected, reporting.parseAdaptiveConfig(partial, fallback))
        assertEquals(expected, reporting.parseAdaptiveConfig(reporting.adaptiveConfigToJson(expected), fallback))
        // A null object returns the fallback as it is.
        assertEquals(expected, reporting.parseAdaptiveConfig(null, expected))
        // A value of the wrong type discards the whole object.
        assertEquals(fallback, reporting.parseAdaptiveConfig(JSONObject("""{"bandwidth_fraction":0.5,"bandwidth_override":"x"}"""), fallback))
    }

    @Test
    fun matchesConditionComparesStringForms() {
        // Builds a condition on key "k" with the expected value and operator.
        fun matches(operator: String, expected: Any?, value: Any?) =
            ScheduleJsonMapper.matchesCondition(FilterCondition(expected, "k", operator), value)
        // "=" compares string forms: 1 becomes "1" and matches, while 1.0 becomes "1.0" and does
        // not.
        assertTrue(matches("=", "1", 1))
        assertFalse(matches("=", "1", 1.0))
        assertFalse(matches("!=", "1", null))
        assertTrue(matches("contained", "fi", "wifi"))
        // "in" splits the expected value on commas and looks for the value among the parts.
        assertTrue(matches("in", "wifi,mobile", "wifi"))
        // The ordering operators give true for 5 > 4 and 1.5 < 2.5, and false for 5 against 4.5
        // and for non-numeric strings. An unknown operator is false.
        assertTrue(matches(">", "4", "5"))
        assertTrue(matches("<", "2.5", "1.5"))
        assertFalse(matches(">", "4.5", "5"))
        assertFalse(matches(">", "a", "b"))
        assertFalse(matches("~", "1", "1"))
    }

    @Test
    fun extractValueTakesTheFirstRegisteredEntryOfTheType() {
        val condition = FilterCondition(-100, "cell", ">")
        val context = JSONArray("""[{"registered":false,"type":"lte","rsrp":-80},{"registered":true,"type":"nr","rsrp":-70},
            {"registered":true,"type":"lte","rsrp":-90},{"registered":true,"type":"lte","rsrp":-60}]""")
        // The path is read as key, operator, entry type and field.
        val split = listOf("cell", ">", "lte", "rsrp")
        // The unregistered lte entry and the registered nr entry are skipped. The first registered
        // lte entry gives -90, not -60, and the condition's key becomes the field name "rsrp".
        assertEquals(Pair(FilterCondition(-100, "rsrp", ">"), -90), ScheduleJsonMapper.extractValue(split, context, condition))
        // A path with only key and operator returns the condition and context unchanged.
        assertEquals(Pair(condition, context), ScheduleJsonMapper.extractValue(split.take(2), context, condition))
        // A context that is not a JSON array is returned as it is.
        assertEquals(Pair(condition, "x"), ScheduleJsonMapper.extractValue(split, "x", condition))
    }
}
