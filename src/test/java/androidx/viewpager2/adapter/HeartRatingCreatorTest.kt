/*
 * Checks that HeartRatingCreator reads bundles written by HeartRating. A rated-true, a rated-false
 * and an unrated rating survive a round trip unchanged. A bundle of another rating type, or an
 * empty one, is refused with IllegalStateException.
 */
package androidx.viewpager2.adapter

import android.os.Bundle
import com.google.android.exoplayer2.HeartRating
import com.google.android.exoplayer2.StarRating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartRatingCreatorTest {

    /**
     * The rating goes to a bundle, through HeartRatingCreator, back to a bundle and through the
     * library's CREATOR, so both what the creator reads and what it yields are compared.
     */
    private fun roundTrip(rating: HeartRating) = HeartRating.CREATOR.fromBundle(HeartRatingCreator().fromBundle(rating.toBundle()).toBundle())

    @Test
    fun readsHeartRatingOfTypeZeroOnly() {
        assertEquals(HeartRating(true), roundTrip(HeartRating(true)))
        assertEquals(HeartRating(false), roundTrip(HeartRating(false)))
        assertEquals(HeartRating(), roundTrip(HeartRating()))
        // Another rating type, or none, fails the state check.
        assertThrows(IllegalStateException::class.java) { HeartRatingCreator().fromBundle(StarRating(5, 3f).toBundle()) }
        assertThrows(IllegalStateException::class.java) { HeartRatingCreator().fromBundle(Bundle()) }
    }
}
