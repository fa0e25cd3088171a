// Stand-in for ExoPlayer's Rating under its shrunk name: holds a real
// com.google.android.exoplayer2.Rating and bundles it.
package com.google.android.exoplayer2

import android.os.Bundle

abstract class z_2(val rating: Rating) : f_2 {

    override fun toBundle(): Bundle = rating.toBundle()

    companion object {
        // The key Rating writes its rating type under.
        const val c = "0"
    }
}
