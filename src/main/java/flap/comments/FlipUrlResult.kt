package flap.comments

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The server's answer to "what is at this URL" (v1/content/flipus): the [creator] that describes
 * it and the described objects by id in [references] (an article is looked up by the creator's
 * userId).
 */
@Serializable
data class FlipUrlResult(
    val creator: Creator? = null,
    val references: Map<String, JsonElement>? = null
) {
    /** Who or what describes the URL. */
    @Serializable
    data class Creator(
        val userId: String? = null,
        val isValid: Boolean = false
    )
}
