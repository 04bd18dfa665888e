package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An article as the server describes a link: text fields, date and pictures. */
@Serializable
data class FlipArticle(
    val url: String? = null,
    val title: String? = null,
    val author: String? = null,
    val description: String? = null,
    val section: String? = null,
    val subtitle: String? = null,
    val date: Date? = null,
    val items: List<Item> = emptyList()
) {
    /** The publication date as ISO-8601 text (sent under "$date"). */
    @Serializable
    data class Date(@SerialName("\$date") val date: String? = null)

    /** One media item of the article, in its picture sizes. */
    @Serializable
    data class Item(
        val image: Picture? = null,
        val thumbnail: Picture? = null,
        val small: Picture? = null,
        val large: Picture? = null
    )

    @Serializable
    data class Picture(val url: String? = null)
}
