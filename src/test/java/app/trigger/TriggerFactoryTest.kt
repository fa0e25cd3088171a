/*
 * Checks TriggerFactory against a real AppServiceLocator. Raw config strings map to TriggerType
 * values, and each trigger holds the locator's own data source. A trigger's isMet and listener
 * follow the state that source reports.
 */
package app.trigger

import android.content.Intent
import android.os.Looper
import i8.AppServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TriggerFactoryTest {
    private val locator = AppServiceLocator(RuntimeEnvironment.getApplication())
    private val factory = TriggerFactory(locator)

    @Test
    fun createsTriggersInOrderAndDropsUnknownValues() {
        // The unknown value is dropped without throwing, and the remaining triggers keep the
        // input's order.
        val triggers = factory.createTriggers(listOf("screen_on", "wifi_connected", "bogus"))
        assertEquals(2, triggers.size)
        // assertSame shows the trigger holds the locator's own source, so every trigger of a kind
        // reads one shared state.
        assertSame(locator.getScreenStateTriggerDataSource(), (triggers[0] as ScreenStateTrigger).dataSource)
        assertSame(locator.getWifiConnectedTriggerDataSource(), (triggers[1] as WifiConnectionTrigger).dataSource)
    }

    @Test
    fun everyConfigTypeBuildsATriggerFromItsRawValue() {
        // These three types produce no trigger; the lowercase name of every other type produces
        // exactly one.
        val causes = setOf(TriggerType.WIFI_ON_OFF_TRIGGER, TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER,
            TriggerType.RESCHEDULE_TASK_COMMAND_TRIGGER)
        // The enum lookups (audio, bucket, generation, cell, network, connection) throw when a mapping is missing.
        for (type in TriggerType.values()) {
            // The type's name is the failure message, so a failing type is named in the report.
            assertEquals(type.name, if (type in causes) 0 else 1, factory.createTriggers(listOf(type.name.lowercase())).size)
        }
        // A null type gives null.
        assertNull(factory.createTrigger(null))
    }

    @Test
    fun triggerFiresWhenItsStartedSourceReportsItsState() {
        val app = RuntimeEnvironment.getApplication()
        val source = locator.getScreenStateTriggerDataSource()
        // Starting the source registers it with the app so screen broadcasts reach it.
        source.start(app)
        val screenOff = factory.createTrigger(TriggerType.SCREEN_OFF)!!
        val screenOn = factory.createTrigger(TriggerType.SCREEN_ON)!!
        val fired = mutableListOf<String>()
        screenOff.setListener { fired += "off" }
        screenOn.setListener { fired += "on" }

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Idling the main looper delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("off"), fired)
        assertTrue(screenOff.isMet())
        // Both triggers read one source, so exactly one of them is met.
        assertFalse(screenOn.isMet())

        // Stopped, the source hears no more broadcasts.
        source.stop(app)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("off"), fired)
        assertTrue(screenOff.isMet())
    }

    @Test
    fun ssidTriggerNeedsAMatchingRegex() {
        val wifi = locator.getWifiConnectedTriggerDataSource()
        val matcher = locator.getWifiSsidMatcher()
        val toSsid = WifiConnectionTrigger(WifiConnectionType.CONNECTED_TO_SSID, wifi, matcher)
        // With no regex set yet, even a connected SSID does not count as met.
        wifi.report("Home-5G")
        assertFalse(toSsid.isMet())
        matcher.regex = "Home.*"
        assertTrue(toSsid.isMet())
        // An empty SSID counts as disconnected, which the factory's WIFI_DISCONNECTED trigger sees
        // through the same source.
        wifi.report("")
        assertFalse(toSsid.isMet())
        assertTrue(factory.createTrigger(TriggerType.WIFI_DISCONNECTED)!!.isMet())
    }
}
