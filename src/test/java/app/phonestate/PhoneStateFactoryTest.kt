package app.phonestate

import app.telephony.PhoneStateRepository
import device.DeviceSdk
import nrstate.NrStateRegexMatcher
import org.junit.Assert.assertSame
import org.junit.Test
import repository.ConfigRepository

class PhoneStateFactoryTest {
    @Test
    fun filterIsOnTheHandedRepository() {
        val matcher = NrStateRegexMatcher()
        val factory = PhoneStateFactory(matcher, object : ConfigRepository {}, DeviceSdk(), null)
        val repository = object : PhoneStateRepository {}
        val filter = factory.createPhoneStateFilter(repository)
        assertSame(repository, filter.phoneStateRepository)
        assertSame(matcher, filter.nrStateRegexMatcher)
    }
}
