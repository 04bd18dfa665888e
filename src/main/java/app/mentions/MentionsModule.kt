package app.mentions

import app.network.SocialService

/** The mentions repository of the DI graph. */
object MentionsModule {
    @JvmStatic
    fun provideRepository(service: SocialService): MentionsRepository = MentionsRepositoryProvider.createRepository(service)
}
