package media

/**
 * The stream URL an extractor resolved, or none.
 */
open class ExtractionResult(@JvmField val url: String?) {

    // Only a non-empty URL can be played.
    open fun isValid(): Boolean = !url.isNullOrEmpty()
}
