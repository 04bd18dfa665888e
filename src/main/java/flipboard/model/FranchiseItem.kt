package flipboard.model

/** A franchise: a titled run of items that a feed shows together, as its group item [legacyItem]. */
class FranchiseItem<T : FeedItem>(item: T) : ValidItem<T>(item) {
    /** The franchise's title. */
    fun getTitle(): String? = legacyItem.title

    companion object {
        /** Franchises of these kinds show as one item on one page rather than as pages of their own. */
        private val singleItemTypes = setOf("franchise_carousel", "franchise_single")

        fun showAsSingleItem(groupType: String?): Boolean = groupType in singleItemTypes
    }
}
