/*
 * Maps each activity kind to the string a Commentary type field holds; filterComments compares
 * against COMMENT's string.
 */
package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.flipboard.data.models.CommentaryType")
enum class CommentaryType(val type: String) {
    COMMENT("comment"),
    FACEPILE("facepile"),
    LIKE("like"),
    SHARE("share")
}
