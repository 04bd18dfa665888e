package flap.comments

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonElement

/**
 * The server's description of a link: who made it and, under that maker's user id, the article
 * (decoded later as api.FlipArticle).
 */
@Serializable
class FlipUrlResult(
    val creator: Creator? = null,
    val references: Map<String, JsonElement>? = null
) : FlapResult() {
    @Serializable
    class Creator(
        val userId: String? = null,
        @SerialName("valid") val isValid: Boolean = false
    )
}
