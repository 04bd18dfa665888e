package flipboard.model

/** TopicInfo as the API server sends it. */
open class TopicInfo {
    /** The topic's section id, e.g. "flipboard/topic%2Ftechnology". */
    var remoteid: String? = null
    var title: String? = null
}
