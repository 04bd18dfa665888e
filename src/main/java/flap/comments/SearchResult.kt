/*
 * Serializable search response holding result categories, a code and a time; any absent field
 * decodes as null.
 */
package flap.comments

import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(
    val stream: List<SearchResultCategory>? = null,
    val code: Int? = null,
    val time: Long? = null
)
