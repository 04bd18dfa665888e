package flipboard.model

/** A section as a row of the content drawer (the list of sections to open). */
open class ContentDrawerListItemSection : TocSection()
