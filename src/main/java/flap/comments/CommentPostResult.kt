/*
 * Serializable FlapResult carrying one optional action string, null when absent.
 */
package flap.comments

import kotlinx.serialization.Serializable

@Serializable
public data class CommentPostResult(
    val action: String? = null
): FlapResult()
{
    companion object
}
