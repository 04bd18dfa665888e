package flipboard.model

/**
 * A push message: who it is for ([uid]), its text ([title], [alert]), an image, the link it opens
 * ([actionURL]) and, for social news, the [group] it is about (someone flipped into a magazine).
 */
class NotificationMessage {
    var uid: String? = null
    var title: String? = null
    var alert: String? = null
    var smallImage: String? = null
    var actionURL: String? = null
    var usage_event_type: String? = null
    var group: Group? = null

    /** What a social message is about: its [type] (e.g. "addedPost"), who did it and where. */
    class Group {
        var type: String? = null
        var actor: Actor? = null
        var magazine: Magazine? = null

        class Actor {
            var uid: Long = 0
            var name: String? = null
            var image: String? = null
        }

        class Magazine {
            var magazineId: String? = null
            var magazineText: String? = null
        }
    }
}
