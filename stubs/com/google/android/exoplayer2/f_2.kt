// Stand-in for ExoPlayer's Bundleable under its shrunk name (its Creator is f_2.a_2): hands on to
// com.google.android.exoplayer2.Bundleable.
package com.google.android.exoplayer2

import android.os.Bundle

interface f_2 : Bundleable {

    interface a_2 {
        fun c(bundle: Bundle): f_2
    }
}
