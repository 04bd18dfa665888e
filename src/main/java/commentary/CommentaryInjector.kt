package commentary

/** Lets the DI graph inject the comment compose sheet. */
interface CommentaryInjector {
    fun injectCommentaryComposeBottomSheet(bottomSheet: CommentaryComposeBottomSheet)
}
