package flipboard.model

/** ValidSectionLink as the API server sends it. */
open class ValidSectionLink {
    /** The linked section's id on the server. */
    var remoteId: String = ""
}
