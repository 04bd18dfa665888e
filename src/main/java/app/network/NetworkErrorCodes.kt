package app.network

/** Error codes that image fetch callbacks report (HTTP statuses, or 0 for no answer). */
object NetworkErrorCodes {
    /** The server's copy equals the one held (the sent etag matched). */
    const val NOT_MODIFIED = 304

    /** No answer from the server. */
    const val NO_CONNECTION = 0
}
