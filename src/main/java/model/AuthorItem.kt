package model

/** One author of an item, as the API server sends it. */
open class AuthorItem {
    var name: String? = null
}
