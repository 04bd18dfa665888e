/*
 * Serializable group of search result items under a category title and key, listed in a
 * SearchResult stream.
 */
package flap.comments

import flipboard.model.SearchResultItem
import kotlinx.serialization.Serializable

@Serializable
data class SearchResultCategory(
    val categoryTitle: String? = null,
    val category: String? = null,
    val searchResultItems: List<SearchResultItem>? = null,
    val moreResult: String? = null
)
