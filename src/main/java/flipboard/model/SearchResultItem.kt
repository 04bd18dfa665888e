package flipboard.model

import kotlinx.serialization.Serializable

/** One section found by a search. */
@Serializable
data class SearchResultItem(
    val remoteid: String? = null,
    val title: String? = null
)
