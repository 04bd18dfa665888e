package flipboard.model

/** Magazine as the API server sends it. */
open class Magazine {
    /** The magazine's section id. */
    var remoteid: String? = null
    /** The id flips and edits address the magazine by. */
    var magazineTarget: String? = null
    var title: String? = null
    var description: String? = null
    var service: String? = null
    var feedType: String? = null
    var imageURL: String? = null
    /** "public" or "private". */
    var magazineVisibilityKey: String? = null
}
