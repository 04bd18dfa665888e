/*
 * The three reasons a failed reply can carry.
 */
package commentary

enum class ReplyFailureReason {
    UNVERIFIED_USER,
    TOXIC_COMMENT_WARNING,
    OTHER
}
