// Stand-in for ExoPlayer's Assertions under its shrunk package c4: hands on to
// com.google.android.exoplayer2.util.Assertions.
package c4

object Assertions {

    // Throws IllegalStateException when the expression is false.
    @JvmStatic
    fun checkState(expression: Boolean) = com.google.android.exoplayer2.util.Assertions.checkState(expression)
}
