package flipboard.gui.section

import flipboard.model.PageTemplate

/** The layouts of the cover page of a section shown in the home carousel. */
object FavoriteCoverTemplates {
    val singleItemTemplate = PageTemplate("cover_single", 1)

    val threeItemTemplate = PageTemplate("cover_triple", 3)

    private val socialCard = PageTemplate("cover_social_card", 2)

    /** A story beside a card of people to follow. */
    fun socialCardTemplate(): PageTemplate = socialCard
}
