package flipboard.model

/** A row of the content drawer: a section to open (see [ContentDrawerListItemSection]). */
typealias ContentDrawerListItem = ContentDrawerListItemSection
