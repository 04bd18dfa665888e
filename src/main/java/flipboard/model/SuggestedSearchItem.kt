package flipboard.model

/** A row of the search suggestions: a section header or a recent or trending search. */
class SuggestedSearchItem(val itemText: String, val isHeaderTitle: Boolean, val type: Int) {
    companion object {
        /** A search the user made before. */
        const val TYPE_RECENT = 0

        /** A search many people make now. */
        const val TYPE_TRENDING = 1
    }
}
