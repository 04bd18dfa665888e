package flipboard.model

/** The API server's list of a user's magazines: their own and those they contribute to. */
class MagazinesResponse : FlapObjectResult() {
    var magazines: List<Magazine> = emptyList()
    var contributorMagazines: List<Magazine> = emptyList()
}
