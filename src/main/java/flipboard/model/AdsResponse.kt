package flipboard.model

/** The ads the API server has for a section. */
class AdsResponse(val ads: List<Ad> = emptyList())
