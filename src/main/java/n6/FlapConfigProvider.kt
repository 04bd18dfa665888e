package n6

/** Where the API server is ([baseUrl]) and whether requests carry the tracing header ([debug]). */
interface FlapConfigProvider {
    val debug: Boolean
    val baseUrl: String
}
