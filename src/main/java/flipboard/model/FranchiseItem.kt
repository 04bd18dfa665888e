package flipboard.model

/** A franchise: a titled run of items that a feed shows together. */
object FranchiseItem {
    /** Franchises of these kinds show as one item on one page rather than as pages of their own. */
    private val singleItemTypes = setOf("franchise_carousel", "franchise_single")

    fun showAsSingleItem(groupType: String?): Boolean = groupType in singleItemTypes
}
