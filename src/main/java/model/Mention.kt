package model

/**
 * A user who can be mentioned in a comment: a profile from the profile search, or one of a
 * posted comment's section links.
 */
data class Mention(
    val displayName: String,
    val username: String,
    val userId: String,
    val avatarUrl: String? = null,
    val description: String? = null,
    val profileUrl: String? = null
) {
    /** How the mention stands in a comment's text: "@" and the display name. */
    val text: String get() = "@$displayName"
}
