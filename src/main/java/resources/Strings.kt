/*
 * Names the comment sheet's string resource ids as static int fields. They cover the input hint,
 * the actions, and the titles and texts of its delete, report, create-account and toxic-comment
 * dialogs.
 */
package resources

/** Texts of the comment sheet. */
object Strings {
    @JvmField val addCommentHint = R.string.addCommentHint
    @JvmField val authorAttribution = R.string.authorAttribution
    @JvmField val cancel = R.string.cancel
    @JvmField val post = R.string.post
    @JvmField val delete = R.string.delete
    @JvmField val report = R.string.report
    @JvmField val createAccount = R.string.createAccount
    @JvmField val editComment = R.string.editComment
    @JvmField val postAnyway = R.string.postAnyway
    @JvmField val replyingTo = R.string.replyingTo
    @JvmField val communityGuidelines = R.string.communityGuidelines
    @JvmField val toxicCommentMessage = R.string.toxicCommentMessage
    /**
     * This is the id of a string resource that holds a URL, not the URL itself, so it must be
     * resolved with getString before use.
     */
    @JvmField val communityGuidelinesUrl = R.string.communityGuidelinesUrl
    @JvmField val deleteTitle = R.string.deleteTitle
    @JvmField val deleteText = R.string.deleteText
    @JvmField val createAccountTitle = R.string.createAccountTitle
    @JvmField val createAccountText = R.string.createAccountText
    @JvmField val reportTitle = R.string.reportTitle
    @JvmField val reportText = R.string.reportText
    @JvmField val toxicCommentTitle = R.string.toxicCommentTitle
}
