package app.mentions

import app.network.SocialService

/**
 * Provides a mentions repository.
 *
 */
object MentionsRepositoryProvider {
    /**
     * @return [MentionsRepository].
     */
    fun createRepository(flapService: SocialService) = MentionsRepository(flapService)
}
