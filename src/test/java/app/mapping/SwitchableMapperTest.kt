/*
 * Checks the summary a SwitchableMapper in mode 1 builds from a JSON array of speed samples, by
 * passing a DTO through toEntity and back through toModel. Each test sets only the raw sample
 * string and reads the derived average, percentile, min, max, sample count, packet loss and
 * formatted results off the returned DTO. The empty array and the all-negative array are covered,
 * as is null input, which modes 0 and 1 handle differently.
 */
package app.mapping

import app.testresult.TestResultDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SwitchableMapperTest {
    private val mapper = SwitchableMapper(1)

    /**
     * Every other input field is zero or empty, so the summary values asserted below can only come
     * from raw.
     */
    private fun summary(raw: String) =
        mapper.toModel(mapper.toEntity(TestResultDto("server", "eu", "download", 0f, 0f, 0, 0, 0, "", "speed", 0f, raw))) as TestResultDto

    @Test
    fun summarisesSpeedTestSamples() {
        val locale = Locale.getDefault()
        // A comma decimal separator still gives dots in the JSON string.
        Locale.setDefault(Locale.GERMANY)
        try {
            // Two samples give 1.75 as both average and median, three-decimal strings in
            // jsonResults, and a final float of 1, which matches the share of non-negative
            // samples, as packetLoss does in the next test.
            assertEquals(
                TestResultDto("server", "eu", "download", 1.75f, 1.75f, 2, 2, 2, "[1.500,2.000]", "speed", 1f, "[1.5,2]"),
                summary("[1.5,2]"),
            )
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun minIgnoresNegativeSamplesAndMedianIsTruncated() {
        // Sorted, the samples are -1, 1.23456, 7, so the median is 1.23456, cut to 1.234 rather
        // than rounded to 1.235. Min skips -1 and gives 1, and packet loss is 2 of 3 samples
        // non-negative.
        val mixed = summary("[1.23456,-1,7]")
        assertEquals(1.234f, mixed.percentile)
        assertEquals(listOf(1, 7, 3), listOf(mixed.min, mixed.max, mixed.numSamples))
        assertEquals(2f / 3, mixed.packetLoss)
        assertEquals("[1.235,-1.000,7.000]", mixed.jsonResults)

        // With only negative samples min finds none.
        val negative = summary("[-3,-1]")
        // With no non-negative sample, min finds nothing and gives -1, and the non-negative share
        // is 0.
        assertEquals(listOf(-1, -1), listOf(negative.min, negative.max))
        assertEquals(0f, negative.packetLoss)
    }

    @Test
    fun noSamplesGiveMinusOne() {
        val empty = summary("[]")
        assertEquals(listOf(-1f, -1f, -1f), listOf(empty.average, empty.percentile, empty.packetLoss))
        assertEquals(listOf(-1, -1, 0), listOf(empty.min, empty.max, empty.numSamples))
        assertEquals("[]", empty.jsonResults)
    }

    /**
     * The expected exception must come from the last call, because mode 0 maps null to null both
     * ways and mode 1 does not.
     */
    @Test(expected = NullPointerException::class)
    fun nullMapsToNullOnlyInModeZero() {
        assertNull(SwitchableMapper(0).toEntity(null))
        assertNull(SwitchableMapper(0).toModel(null))
        mapper.toEntity(null)
    }
}
