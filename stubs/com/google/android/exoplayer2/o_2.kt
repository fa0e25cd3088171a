// Stand-in for ExoPlayer's HeartRating under its shrunk name: hands on to
// com.google.android.exoplayer2.HeartRating.
package com.google.android.exoplayer2

class o_2 : z_2 {

    // Unrated.
    constructor() : super(HeartRating())

    constructor(isHeart: Boolean) : super(HeartRating(isHeart))

    companion object {
        // The keys HeartRating writes whether it is rated and whether it is a heart under.
        const val o = "1"
        const val p = "2"
    }
}
