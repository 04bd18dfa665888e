package flipboard.gui.section

import flipboard.model.PageTemplate

/** The page layouts of section feeds, and which of them fit a screen. */
object SectionPageTemplates {
    /** The room one item needs, in dp. */
    const val MIN_ITEM_WIDTH_DP = 160
    const val MIN_ITEM_HEIGHT_DP = 120

    /** Every layout: the feed's own and the home screen covers'. */
    val allTemplates: List<PageTemplate>
        get() = PageTemplate.builtIn + listOf(FavoriteCoverTemplates.singleItemTemplate, FavoriteCoverTemplates.threeItemTemplate, FavoriteCoverTemplates.socialCardTemplate())

    /** The layouts whose items all get their room on a screen of [widthDp] by [heightDp]. */
    fun templatesForSize(widthDp: Int, heightDp: Int): List<PageTemplate> {
        val capacity = (widthDp / MIN_ITEM_WIDTH_DP) * (heightDp / MIN_ITEM_HEIGHT_DP)
        return allTemplates.filter { it.numberOfItems <= capacity }
    }
}
