package flipboard.model

/** The local TV sections the API server offers; [defaultIndex] is the user's own area, or -1. */
class LocalTvResponse(val results: List<FeedSectionLink> = emptyList(), val defaultIndex: Int = -1)
