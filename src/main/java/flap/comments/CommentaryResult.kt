/*
 * Serializable FlapResult whose required items list holds CommentaryResultItem entries.
 */
package flap.comments

import kotlinx.serialization.Serializable

@Serializable
public data class CommentaryResult(
    val items: List<CommentaryResultItem>
): FlapResult()
{
    companion object{

    }
}
