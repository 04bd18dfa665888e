package flipboard.model

/** A layout of a feed page: its name and how many items it holds. */
class PageTemplate(val name: String, val numberOfItems: Int) {
    companion object {
        /** The layouts the app has built in, by number of items. */
        @JvmField
        val builtIn: List<PageTemplate> = listOf(
            PageTemplate("single", 1),
            PageTemplate("double", 2),
            PageTemplate("triple", 3),
            PageTemplate("quad", 4)
        )
    }
}
