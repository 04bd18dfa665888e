package flipboard.model

/** A section as listed in the user's table of contents. */
open class TocSection {
    var remoteid: String? = null
    var title: String? = null
    var feedType: String? = null
    var imageURL: String? = null

    /** The service the section belongs to ("flipboard" for the app's own). */
    var service: String? = null

    /** The server marks sections the user must keep following (two at the least). */
    var required: Boolean = false

    /** For a board: its id (boards are addressed by it, not by remoteid). */
    var boardId: String? = null

    /** For a board: the topic it is built around. */
    var rootTopic: TopicInfo? = null

    /** For a board: its version, bumped with each change (stale changes are refused). */
    var version: Int = 0

    /** Only its owner (and contributors) may see the section. */
    var isPrivate: Boolean = false
}
