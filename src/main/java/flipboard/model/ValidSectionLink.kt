package flipboard.model

/** A link to a section with what opening it needs: its id, and its title and type when known. */
open class ValidSectionLink(
    val remoteId: String,
    val title: String? = null,
    val feedType: String? = null,
    val service: String? = null,
    val imageURL: String? = null
)
