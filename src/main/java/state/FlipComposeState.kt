package state

import android.graphics.Bitmap

/** What the flip-compose view model reports as the attachment changes: the raw events. */
sealed class FlipComposeState {
    /** Nothing attached. */
    object Reset : FlipComposeState()

    /** An article handed in by the caller, shown as given. */
    data class ExistingArticleSelected(
        val url: String,
        val title: String?,
        val description: String?,
        val imageUrl: String?,
        val siteName: String?,
        val section: String?,
        val dateMs: Long
    ) : FlipComposeState()

    /** A picked image is being uploaded. */
    object Uploading : FlipComposeState()

    /** The image is on the server at [url]; [bitmap] is what was sent. */
    data class ImageUploaded(val url: String, val bitmap: Bitmap) : FlipComposeState()

    object UploadFailed : FlipComposeState()

    /** A link was picked and is being looked up. */
    object WebsiteSelected : FlipComposeState()

    /** The link's article as the server described it. */
    data class ArticleSelected(
        val url: String?,
        val title: String?,
        val author: String?,
        val abstract: String?,
        val imageUrl: String?,
        val section: String?,
        val caption: String?,
        val dateMs: Long
    ) : FlipComposeState()

    object WebsiteError : FlipComposeState()
}
