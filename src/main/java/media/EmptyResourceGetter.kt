package media

/**
 * The result of an extraction that found nothing to play.
 */
class EmptyResourceGetter : ExtractionResult(null)
