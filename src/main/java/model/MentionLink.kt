package model

import kotlinx.serialization.Serializable

/** A person mentioned in a post, sent with it so the server links the name to them. */
@Serializable
data class MentionLink(
    val type: String = "user",
    val userid: String,
    val username: String
)
