package app.search

/** A row of a search results list; [viewType] tells the adapter how to show it. */
open class SearchListItem(val viewType: Int)
