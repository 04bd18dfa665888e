package flipboard.model

/** How a section's feed is laid out and introduced, as the API server sends it. */
open class NglFeedConfig {
    /** The text shown under the feed's header. */
    var headerDescription: String? = null
}
