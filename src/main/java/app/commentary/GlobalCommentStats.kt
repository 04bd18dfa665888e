package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The counts of an item over all of its shares, sent under "global". */
@Serializable
@SerialName("com.flipboard.data.models.GlobalCommentStats")
class GlobalCommentStats
