package flipboard.model

/** TopicInfo as the API server sends it. */
open class TopicInfo {
}
