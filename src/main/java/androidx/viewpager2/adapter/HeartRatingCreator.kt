/*
 * Rebuilds an ExoPlayer HeartRating from a Bundle: fromBundle checks the rating type first, then
 * reads the rated flag, and reads the heart flag only for a rated bundle. The companion holds
 * small standalone helpers for joining text, filling a map, reading a flag with a null check and a
 * linear shift-and-scale. None of them reads the bundle keys or calls another helper.
 */
package androidx.viewpager2.adapter

import android.os.Bundle
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.HeartRating
import com.google.android.exoplayer2.util.Assertions
import java.util.HashMap
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

class HeartRatingCreator : Bundleable.Creator<HeartRating> {
    /**
     * Example: a bundle with type 0, rated true and no heart key gives HeartRating(false); with
     * rated missing it gives the unrated HeartRating().
     */
    override fun fromBundle(bundle: Bundle): HeartRating {
        val ratingType: Int = bundle.getInt(FIELD_RATING_TYPE, -1)
        // A missing rating-type key reads as -1, so only bundles that explicitly carry type 0
        // (heart) pass this check; any other value throws.
        Assertions.checkState(ratingType == 0)
        val rated: Boolean = bundle.getBoolean(FIELD_RATED, false)
        // When the rated flag is absent or false, FIELD_IS_HEART is never read and the unrated
        // instance is returned.
        if (rated) {
            val isHeart = bundle.getBoolean(
                FIELD_IS_HEART,
                false)
            return HeartRating(isHeart)
        }
        return HeartRating()
    }

    companion object {
        // The keys Rating and HeartRating write the rating type, whether it is rated and whether
        // it is a heart under.
        private const val FIELD_RATING_TYPE = "0"
        private const val FIELD_RATED = "1"
        private const val FIELD_IS_HEART = "2"

        @JvmStatic
        fun concat(text: String, number: Long): String {
            // The number is appended in decimal, so "id" and 42 give "id42".
            return text + number
        }

        @JvmStatic
        fun appendWithSeparator(builder: StringBuilder, text: String, separator: Char): String {
            // Appends to the caller's builder and returns all of its content, not just the new
            // part: a builder holding "a", given "b" and ',', returns "ab,".
            builder.append(text)
            builder.append(separator)
            return builder.toString()
        }

        @JvmStatic
        fun putFourEntries(
            firstValue: Int,
            map: HashMap<String, Int>,
            firstKey: String,
            secondValue: Int,
            secondKey: String,
            thirdValue: Int,
            thirdKey: String,
            fourthValue: Int,
            fourthKey: String
        ) {
            // Puts run in argument order, so when two keys are equal the later value stays; for
            // example, firstKey equal to fourthKey leaves fourthValue.
            map[firstKey] = firstValue
            map[secondKey] = secondValue
            map[thirdKey] = thirdValue
            map[fourthKey] = fourthValue
        }

        @JvmStatic
        fun getCheckedFlag(field: Flags.BooleanFlagField, index: Int, message: String?): Boolean {
            val flag = field.get(index)
            Intrinsics.checkNotNullExpressionValue(flag, message)
            return flag
        }

        @JvmStatic
        fun shiftAndScale(value: Float, start: Float, fraction: Float, offset: Float): Float {
            // Shifts value by start, scales it, then adds offset: value 5, start 3, fraction 0.5,
            // offset 10 gives (5 - 3) * 0.5 + 10 = 11.
            return (value - start) * fraction + offset
        }
    }
}
