package app.exception

/** The kind of a failure carried by an [ApiException]. */
interface ExceptionType {
    /** A stable name of the kind, for logs. */
    val typeName: String
}
