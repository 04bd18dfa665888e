package flipboard.model

/** ValidSectionLink as the API server sends it. */
open class ValidSectionLink {
}
