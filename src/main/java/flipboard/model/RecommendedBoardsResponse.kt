package flipboard.model

/** The topics the API server recommends to new users. */
class RecommendedBoardsResponse : FlapObjectResult() {
    /** The topics the editors picked. */
    var editorialResults: List<TopicInfo> = emptyList()
}
