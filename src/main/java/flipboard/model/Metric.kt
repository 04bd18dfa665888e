package flipboard.model

/** A count the server gives about a section (e.g. type "follower"), with what it counts as shown text. */
class Metric {
    var type: String? = null
    var value: Long = 0

    /** What is counted, as shown after the number (e.g. "followers"). */
    var displayName: String? = null
}
