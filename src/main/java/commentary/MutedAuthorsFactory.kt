/*
 * Builds a CommentaryRepository from the social service and the function that supplies muted
 * authors.
 */
package commentary

import app.network.SocialService

object MutedAuthorsFactory {
    fun create(
        flapService: SocialService,
        getMutedAuthorsFunction: () -> List<String>
    ): CommentaryRepository = CommentaryRepository(
        flapService = flapService,
        getMutedAuthorsFunction = getMutedAuthorsFunction
    )
}
