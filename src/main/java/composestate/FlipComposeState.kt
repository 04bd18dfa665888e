package composestate

/** What the flip-compose dialog shows below the text: nothing, progress, an error or a preview. */
sealed class FlipComposeState {
    /** Nothing attached: the attachment buttons are on. */
    object Idle : FlipComposeState()

    object Uploading : FlipComposeState()

    object Fetching : FlipComposeState()

    object UploadingError : FlipComposeState()

    object FetchingError : FlipComposeState()

    /** Something is attached; [selectedItem] is the address that is posted. */
    sealed class ItemSelected : FlipComposeState() {
        abstract val selectedItem: String
    }

    /** An uploaded image; [imageUri] is what the preview shows. */
    data class ImageSelected(override val selectedItem: String, val imageUri: Any) : ItemSelected()

    /** An article handed in by the caller; [dateCreated] is in seconds. */
    data class ArticleSelected(
        override val selectedItem: String,
        val websiteImagePath: String?,
        val authorImagePath: String?,
        val authorName: String?,
        val dateCreated: Long,
        val title: String?,
        val sourceDomain: String?
    ) : ItemSelected()

    /**
     * A picked link as the server described it; [description] is the picture shown beside the
     * author, if any, and [dateCreated] is in milliseconds.
     */
    data class LinkSelected(
        override val selectedItem: String,
        val websiteImagePath: String?,
        val description: String?,
        val authorName: String?,
        val dateCreated: Long,
        val title: String?,
        val sourceDomain: String?
    ) : ItemSelected()
}
