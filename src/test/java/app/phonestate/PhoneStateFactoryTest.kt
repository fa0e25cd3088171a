package app.phonestate

import app.telephony.PhoneStateRepository
import device.DeviceSdk
import nrstate.NrStateRegexMatcher
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import i8.AppServiceLocator
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneStateFactoryTest {
    @Test
    fun filterIsOnTheHandedRepository() {
        val matcher = NrStateRegexMatcher()
        val factory = PhoneStateFactory(matcher, AppServiceLocator(RuntimeEnvironment.getApplication()).getConfigRepository(), DeviceSdk(), null)
        val repository = object : PhoneStateRepository {}
        val filter = factory.createPhoneStateFilter(repository)
        assertSame(repository, filter.phoneStateRepository)
        assertSame(matcher, filter.nrStateRegexMatcher)
    }
}
