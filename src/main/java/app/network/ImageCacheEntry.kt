package app.network

/**
 * What is known of one downloaded image: its [url], the server's [etag] for the copy held, when
 * it was last fetched or confirmed ([timestamp], ms) and whether that fetch [success]ed.
 */
class ImageCacheEntry(
    @JvmField val url: String,
    @JvmField val etag: String,
    @JvmField val timestamp: Long,
    @JvmField val success: Boolean
)
