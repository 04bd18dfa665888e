package app.commentary

import app.network.SocialService
import commentary.CommentaryComposeBottomSheet
import commentary.CommentaryRepository
import commentary.MutedAuthorsFactory
import helpers.UtilHelper
import store.PreferenceStore

/** The commentary repository of the DI graph. */
object CommentaryModule {
    @JvmStatic
    fun provideRepository(service: SocialService, mutedAuthors: () -> List<String>): CommentaryRepository =
        MutedAuthorsFactory.create(service, mutedAuthors)
}

/** What the DI graph sets on the comment compose sheet. */
object CommentaryComposeInjector {
    @JvmStatic
    fun injectUtilHelper(sheet: CommentaryComposeBottomSheet, utilHelper: UtilHelper) {
        sheet.injectedImageLoader = utilHelper
    }

    @JvmStatic
    fun injectPreferenceStore(sheet: CommentaryComposeBottomSheet, preferenceStore: PreferenceStore) {
        sheet.preferenceStore = preferenceStore
    }
}
