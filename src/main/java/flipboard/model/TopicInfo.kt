package flipboard.model

/** TopicInfo as the API server sends it. */
open class TopicInfo {
    /** The topic's section id, e.g. "flipboard/topic/travel". */
    var remoteid: String = ""

    /** The topic's display name. */
    var title: String = ""

    /** Whether the topic comes preselected (e.g. from a deep link). */
    var preselected: Boolean = false

    /** An empty topic, for the JSON reader. */
    constructor()

    /** A topic made on the device from its id and name. */
    constructor(remoteid: String, title: String, preselected: Boolean) {
        this.remoteid = remoteid
        this.title = title
        this.preselected = preselected
    }
}
