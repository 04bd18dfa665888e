package referrer

/**
 * What the install referrer said about where the user came from; each value is sent once with the
 * first-launch event and then cleared.
 */
object ReferrerStore {
    var method: String? = null
    var sectionId: String? = null
    var referUrl: String? = null
    var url: String? = null
}
