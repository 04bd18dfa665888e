package flipboard.model

/** A page layout of a section's feed, under the name the template screens use. */
typealias SectionPageTemplate = PageTemplate

/** What the layout holds, in a few words. */
val PageTemplate.description: String
    get() = if (numberOfItems == 1) "1 item per page" else "$numberOfItems items per page"
