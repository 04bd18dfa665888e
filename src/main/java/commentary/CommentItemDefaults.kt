package commentary

/** Stand-in values for when the sheet has no item yet. */
object CommentItemDefaults {
    /** An item with no ids, title or author. */
    fun empty(): CommentItem = CommentItem()
}
