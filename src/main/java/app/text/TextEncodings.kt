package app.text

import java.nio.charset.Charset

object TextEncodings {
    @JvmField
    val UTF8: Charset = Charsets.UTF_8
}
