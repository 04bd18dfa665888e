/*
 * Wraps one SearchResultItem as a SearchListItem, passing 0 to the base constructor.
 */
package app.search

import flipboard.model.SearchResultItem

class SearchResultListItem constructor(val searchResultItem: SearchResultItem): SearchListItem(0)
