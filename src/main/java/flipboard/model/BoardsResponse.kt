package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/** The API server's answer about boards (a user's topic boards): the boards, as sections. */
class BoardsResponse : FlipboardBaseResponse() {
    var results: List<TocSection> = emptyList()
}
