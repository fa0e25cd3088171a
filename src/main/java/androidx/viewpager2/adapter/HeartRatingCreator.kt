package androidx.viewpager2.adapter

import android.os.Bundle
import c4.Assertions
import com.google.android.exoplayer2.f_2
import com.google.android.exoplayer2.o_2
import com.google.android.exoplayer2.z_2
import java.util.HashMap
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

class HeartRatingCreator : f_2.a_2 {
    override fun c(bundle: Bundle): f_2 {
        val overallSessionType: Int = bundle.getInt(z_2.c, -1)
        // A missing session-type key reads as -1, so only bundles that explicitly carry type 0
        // pass this check; any other value throws.
        Assertions.checkState(overallSessionType == 0)
        val handleAudioFocus: Boolean = bundle.getBoolean(o_2.o, false)
        // When the audio-focus flag is absent or false, o_2.p is never read and the no-argument
        // instance is returned.
        if (handleAudioFocus) {
            val focusGain = bundle.getBoolean(
                o_2.p,
                false)
            return o_2(focusGain)
        }
        return o_2()
    }

    companion object {
        @JvmStatic
        fun b(text: String, number: Long): String {
            return text + number
        }

        @JvmStatic
        fun d(builder: StringBuilder, text: String, separator: Char): String {
            builder.append(text)
            builder.append(separator)
            return builder.toString()
        }

        @JvmStatic
        fun e(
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
            map[firstKey] = firstValue
            map[secondKey] = secondValue
            map[thirdKey] = thirdValue
            map[fourthKey] = fourthValue
        }

        @JvmStatic
        fun f(field: Flags.BooleanFlagField, index: Int, message: String?): Boolean {
            val flag = field.get(index)
            Intrinsics.checkNotNullExpressionValue(flag, message)
            return flag
        }

        @JvmStatic
        fun a(value: Float, start: Float, fraction: Float, offset: Float): Float {
            // Shifts value by start, scales it, then adds offset: value 5, start 3, fraction 0.5,
            // offset 10 gives (5 - 3) * 0.5 + 10 = 11.
            return (value - start) * fraction + offset
        }
    }
}
