package flipboard.model

/** Magazine as the API server sends it. */
open class Magazine {
    /** The magazine's section id. */
    var remoteid: String? = null

    var title: String? = null

    var service: String? = null

    /** The id to flip items into. */
    var magazineTarget: String? = null
}
